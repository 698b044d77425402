// Stand-in for the athena SDK's third-party sign-in products (tv.athena.thirdparty, not served).
package tv.athena.thirdparty.api

enum class ThirdPartyProduct {
    NONE, FACEBOOK, GOOGLE
}
