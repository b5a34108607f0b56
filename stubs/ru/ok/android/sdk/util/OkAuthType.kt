// Stand-in for the Odnoklassniki (OK) sign-in SDK: how the login may run.
package ru.ok.android.sdk.util

enum class OkAuthType { ANY }
