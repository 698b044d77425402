// Stand-in for the athena auth SDK's login states (tv.athena.auth, a sign-in service, not served).
package tv.athena.auth.api

enum class AuthState {
    NOTLOGIN, LOGINING, LOGINED
}
