// Stand-in for the athena auth SDK's model interface (tv.athena.auth, a sign-in service, not
// served). No implementation is set, so AuthModel answers signed out.
package tv.athena.auth.api.hide

import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthState

interface IAuthModel {
    fun getUid(): Long
    fun isLogin(): Boolean
    fun getCurrentAccount(): Account
    fun updateCurrentAccount(account: Account)
    fun getLastLoginUid(): Long
    fun getLastLoginAccount(): Account
    fun updateLastLoginAccount(account: Account)
    fun getLastLogoutAccount(): Account
    fun updateLastLogoutAccount(account: Account)
    fun getLoginStatus(): AuthState
}
