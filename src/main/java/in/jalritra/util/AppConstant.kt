/*
 * Collects app-wide names and values in one place: the preference file and its keys, intent extra
 * names, image base URLs, two shared lists, numeric validation codes and the service-id maps for
 * the home tiles. Screens write and read the preference keys under PREF_NAME, and the tests put a
 * member in place by writing the same keys directly. Because the holder is an object, its lists
 * live for the whole process and keep their contents from one screen, or one test, to the next.
 */
package `in`.jalritra.util

import android.app.Activity
import `in`.jalritra.R
import `in`.jalritra.pojo.CirclePojo
import `in`.jalritra.util.network.ApiEndPoint

object AppConstant {

    // Preferences: file name, the value a missing key reads as, and the keys
    const val PREF_NAME = "JalritraPrefs"
    const val DEFAULT_VALUE = ""
    const val USER_ID = "USER_ID"
    const val MOBILE = "MOBILE"
    const val PASSWORD = "PASSWORD"
    const val NAME = "NAME"
    const val First_Name = "FIRST_NAME"
    const val Last_Name = "LAST_NAME"
    const val EMAIL = "EMAIL"
    const val BALANCE = "BALANCE"
    const val ADDRESS = "ADDRESS"
    const val PICTURE = "PICTURE"
    const val DATE_OF_BIRTH = "DATE_OF_BIRTH"
    const val PACKAGE_ID = "PACKAGE_ID"
    const val MEMBER_TYPE_ID = "MEMBER_TYPE_ID"
    /**
     * LoginTest expects this key to hold the device's Settings.Secure.ANDROID_ID after a login.
     */
    const val IMEIid = "IMEI_ID"
    const val IPADDRESS = "IP_ADDRESS"
    const val LOGO = "LOGO"
    const val SUPPORT_MAIL = "SUPPORT_MAIL"
    const val SUPPORT_NUMBER = "SUPPORT_NUMBER"
    const val CUSTOMER_CARE_NUMBER = "CUSTOMER_CARE_NUMBER"

    // Intent extras
    const val OPERATORID = "OPERATORID"
    const val CIRCLEID = "CIRCLEID"
    const val SUBSCRIBER_ID = "SUBSCRIBER_ID"
    const val REDIRECTFROM = "REDIRECTFROM"

    // Images are served under the server's base URL
    val companyimage_url = ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + "images/company/"
    /**
     * Both URLs are concatenated once, when AppConstant is first used, from ApiEndPoint's base
     * URL, which is itself read once from the server.url property; setting that property later
     * changes neither of them.
     */
    val image_url = ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + "images/operator/"

    // Filled by MainActivity from GetCircles, read by the pay screens' circle pickers
    val circleList = ArrayList<CirclePojo>()

    // Activities closed on log out
    val ACTIVITIES = ArrayList<Activity?>()

    // Error codes for showValidationMessage
    const val AMOUNT_SHOULD_SAME = 1
    /**
     * The codes run from 1 to 54 with no gaps, in alphabetical order of their names; each value
     * must stay distinct, and inserting a new name in order means renumbering every code after it.
     */
    const val AMOUNT_ZERO_ERROR = 2
    const val BANK_DETAIL_ERROR = 3
    const val CA_NUMBER_CAN_NOT_BE_EMPTY = 4
    const val CIRCLE_ERROR = 5
    const val EMPTY_ACCOUNT_NO_ERROR_MESSAGE = 6
    const val EMPTY_ADDRESS_ERROR_MESSAGE = 7
    const val EMPTY_AMOUNT_CONFIRM_PASSWORD = 8
    const val EMPTY_AMOUNT_ERROR = 9
    const val EMPTY_AMOUNT_NEW_PASSWORD = 10
    const val EMPTY_AMOUNT_OLD_PASSWORD = 11
    const val EMPTY_BANK_ERROR_MESSAGE = 12
    const val EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE = 13
    const val EMPTY_CITY_ERROR = 14
    const val EMPTY_COMPANY_ERROR_MESSAGE = 15
    const val EMPTY_CONFIRM_AMOUNT_ERROR = 16
    const val EMPTY_DATE_ERROR = 17
    const val EMPTY_EMAIL_ERROR = 18
    const val EMPTY_EMAIL_ERROR_MESSAGE = 19
    const val EMPTY_FIRM_NAME_PASSWORD = 20
    const val EMPTY_FIRST_NAME_ERROR = 21
    const val EMPTY_FROM_DATE_ERROR_MESSAGE = 22
    const val EMPTY_IFSC_ERROR_MESSAGE = 23
    const val EMPTY_MEMBER_TYPE_PASSWORD = 24
    const val EMPTY_MOBILE_ERROR = 25
    const val EMPTY_OTP_ERROR = 26
    const val EMPTY_OUTLET_NAME_ERROR_MESSAGE = 27
    const val EMPTY_PACKAGE_TYPE_PASSWORD = 28
    const val EMPTY_PAN_ERROR_MESSAGE = 29
    const val EMPTY_PASSWORD_ERROR = 30
    const val EMPTY_PINCODE_ERROR_MESSAGE = 31
    const val EMPTY_RETAILER_MESSAGE = 32
    const val EMPTY_STATE_ERROR = 33
    const val EMPTY_SUBSCRIBER_ERROR = 34
    const val EMPTY_SURNAME_ERROR = 35
    const val EMPTY_TOTAL_PAY_AMOUNT_ERROR = 36
    const val EMPTY_TO_DATE_ERROR_MESSAGE = 37
    const val EMPTY_TXN_PASS_MESSAGE = 38
    const val INTERNET_FAILURE = 39
    const val INVALID_ACCOUNT_ERROR = 40
    const val INVALID_BILLING_UNIT_ERROR = 41
    const val INVALID_BILL_GROUP_ERROR = 42
    const val INVALID_CONSUMER_NUMBER_ERROR = 43
    const val INVALID_DOB_ERROR = 44
    const val INVALID_EMAIL_ERROR = 45
    const val INVALID_LANDLINE_ERROR = 46
    const val INVALID_MOBILE_ERROR = 47
    const val INVALID_POLICY_ERROR = 48
    const val INVALID_SUBSCRIBER_ERROR = 49
    const val LOGIN_FAILURE = 50
    const val NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_PASSWROD = 51
    const val NO_MATCH_PASSWROD = 52
    const val PAYMENT_MODE_ERROR = 53
    const val REMARK_MODE_ERROR = 54

    // ServiceTypeID of GetActiveServices -> home tile name / icon. The ids follow OperatorActivity:
    // 1/2 mobile pre/postpaid, 3/4 datacard pre/postpaid, 5 DTH, 6 landline, 7 electricity, 8 gas,
    // 9 insurance; one tile per service, so only the prepaid ids get tiles.
    fun serviceName() = linkedMapOf("1" to "Mobile", "3" to "Datacard", "5" to "DTH", "6" to "Landline",
            "7" to "Electricity", "8" to "Gas", "9" to "Insurance")

    /**
     * Keys must match serviceName's. Each call builds a new LinkedHashMap, and its insertion order
     * from 1 to 9 is the tile order MainTest checks, so a new service needs an entry at the same
     * place in both maps.
     */
    fun serviceIcon() = linkedMapOf("1" to R.drawable.ic_mobile, "3" to R.drawable.ic_datacard, "5" to R.drawable.ic_dth,
            "6" to R.drawable.ic_landline, "7" to R.drawable.ic_electricity, "8" to R.drawable.ic_gas, "9" to R.drawable.ic_insurance)
}
