/*
 * Sets the JVM class name and holds file-private argument keys.
 */
@file:JvmName("PlansFragmentKt")

package `in`.jalritra.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
