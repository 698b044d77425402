/*
 * Argument key for a policy address, plus terms and privacy page addresses.
 */
package ads.impl.base

const val ARGS_KEY_POLICY_URL = "keyPolicy"
const val POLICY_TYPE_TERMS_SERVICE_URL = "http://m.appsite.example/ff/terms"
const val POLICY_TYPE_PRIVACY_URL = "http://m.appsite.example/ff/privacy"
