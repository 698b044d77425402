/*
 * Acts as a static entry point that forwards every call to whatever IAuthModel has been assigned
 * to authModelImpl. While that field is null, each getter returns a fixed default (0L, false, an
 * invalid empty Account, or NOTLOGIN), and each update call does nothing without raising any
 * error.
 */
package tv.athena.auth.api

import kotlin.jvm.JvmStatic
import tv.athena.auth.api.hide.IAuthModel

/**
 * AthenaAuth Model
 */
object AuthModel {
    /**
     * model impl for internal
     */
    var authModelImpl: IAuthModel? = null

    /**
     * getUid
     *
     * @return 如果已登录返回当前账号的uid, 返回0L
     */
    @JvmStatic
    fun getUid(): Long {
        return authModelImpl?.getUid() ?: 0L
    }

    /**
     * isLogin
     *
     * @return 是否已登录
     */
    @JvmStatic
    fun isLogin(): Boolean {
        return authModelImpl?.isLogin() ?: false
    }

    /**
     * getCurrentAccount
     *
     * @return 如果已登录返回当前登录账户信息，否则返回无效的账号
     */
    @JvmStatic
    fun getCurrentAccount(): Account {
        // Builds a new default Account on every call; its userId is 0, so isValid() returns false
        // for it.
        return authModelImpl?.getCurrentAccount() ?: Account.Builder().build()
    }

    /**
     * updateCurrentAccount
     *
     * @param 当前账号的信息
     */
    @JvmStatic
    fun updateCurrentAccount(account: Account) {
        // If no implementation is set yet, the account passed in is dropped and nothing records
        // it.
        authModelImpl?.updateCurrentAccount(account)
    }

    /**
     * getLastLoginUid
     *
     * @return 返回上一次登录的uid，默认为0L
     */
    @JvmStatic
    fun getLastLoginUid(): Long {
        return authModelImpl?.getLastLoginUid() ?: 0L
    }

    /**
     * getLastLoginAccount
     *
     * @return 返回上一次登录的账户信息
     */
    @JvmStatic
    fun getLastLoginAccount(): Account {
        // Uses the same invalid-account fallback as getCurrentAccount when no implementation is
        // set.
        return authModelImpl?.getLastLoginAccount() ?: Account.Builder().build()
    }

    /**
     * updateLastLoginAccount
     *
     * @param 记录本次登录有效的账号信息
     */
    @JvmStatic
    fun updateLastLoginAccount(account: Account) {
        authModelImpl?.updateLastLoginAccount(account)
    }

    /**
     * getLastLogoutAccount
     *
     * @return 返回上一次退出登录前的账号信息
     */
    @JvmStatic
    fun getLastLogoutAccount(): Account {
        return authModelImpl?.getLastLogoutAccount() ?: Account.Builder().build()
    }

    /**
     * updateLastLogoutAccount
     *
     * @param 记录上一次登出前的有效的账号信息
     */
    @JvmStatic
    fun updateLastLogoutAccount(account: Account) {
        authModelImpl?.updateLastLogoutAccount(account)
    }

    /**
     * getLoginStatus
     *
     * @return 当前登录状态
     */
    @JvmStatic
    fun getLoginStatus(): AuthState {
        // NOTLOGIN is the fallback here, which matches isLogin returning false when no
        // implementation is set.
        return authModelImpl?.getLoginStatus() ?: AuthState.NOTLOGIN
    }
}
