/*
 * Holds an immutable account snapshot that can only be created through its nested Builder. The
 * Builder starts from defaults or copies an existing Account, its setters return the Builder so
 * calls can be chained, and build() passes the Builder into the private constructor. That
 * constructor copies each value once. equals, hashCode and toString all cover the same six
 * properties, so two accounts built with identical values compare equal.
 */
package tv.athena.auth.api

import android.net.Uri
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * AthenaAuthAccount
 */
class Account private constructor(builder: Builder) {

    /**
     * Each property reads the Builder exactly once at construction, so changing the Builder after
     * build() does not alter an Account already built.
     */
    val userId: Long = builder.userId

    val name: String = builder.name

    val isNewUser: Boolean = builder.isNewUser

    val headUrl: Uri = builder.headUrl

    val thirdPartyProduct: ThirdPartyProduct = builder.thirdPartyProduct

    val autoLogin: Boolean = builder.autoLogin


    /**
     * 是否是有效的账号
     */
    fun isValid(): Boolean {
        // Zero is the Builder's default userId, so an Account built without calling setUserId,
        // like the fallback AuthModel returns, reports itself as invalid.
        return userId != 0L
    }

    /**
     * 是否是第三方登录
     */
    fun isThirdPartyType(): Boolean {
        // NONE is the Builder's default, so an account counts as third-party only when
        // setThirdPartyProduct was given another value.
        return thirdPartyProduct != ThirdPartyProduct.NONE
    }

    class Builder {
        var userId: Long = 0
        var name: String = ""
        var isNewUser: Boolean = false
        var headUrl: Uri = Uri.EMPTY
        var thirdPartyProduct: ThirdPartyProduct = ThirdPartyProduct.NONE
        var autoLogin: Boolean = false

        /**
         * Passing null makes every elvis fallback in the copy constructor apply, which leaves all
         * fields at their defaults.
         */
        constructor() : this(null)

        /**
         * Copy constructor for producing a modified copy: Builder(acc).setName("x").build() keeps
         * acc's userId, headUrl and other values and replaces only the name.
         */
        constructor(original: Account?) {
            userId = original?.userId ?: 0
            name = original?.name ?: ""
            isNewUser = original?.isNewUser ?: false
            headUrl = original?.headUrl ?: Uri.EMPTY
            thirdPartyProduct = original?.thirdPartyProduct ?: ThirdPartyProduct.NONE
            autoLogin = original?.autoLogin ?: false
        }

        fun setUserId(userId: Long): Builder {
            this.userId = userId
            return this
        }

        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun setNewUser(isNewUser: Boolean): Builder {
            this.isNewUser = isNewUser
            return this
        }

        fun setHeadUrl(headUrl: Uri): Builder {
            this.headUrl = headUrl
            return this
        }

        fun setThirdPartyProduct(thirdPartyProduct: ThirdPartyProduct): Builder {
            this.thirdPartyProduct = thirdPartyProduct
            return this
        }

        fun setAutoLogin(autoLogin: Boolean): Builder {
            this.autoLogin = autoLogin
            return this
        }

        fun build(): Account {
            return Account(this)
        }
    }

    companion object {
        /**
         * Key strings named after the properties; several use snake_case while the property names
         * use camelCase, so keys should come from these constants rather than be typed out by
         * hand.
         */
        val USER_ID_FIELD = "userId"
        val NAME_FIELD = "name"
        val NEW_USER = "new_user"
        val USER_HEAD_URL = "headUrl"
        val THIRD_PARTY_PRODUCT = "third_party_product"
        val AUTO_LOGIN = "auto_login"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Also returns false when other is null. Account is final, so comparing classes behaves
        // like an is-check.
        if (javaClass != other?.javaClass) return false

        other as Account

        if (userId != other.userId) return false
        if (name != other.name) return false
        if (isNewUser != other.isNewUser) return false
        if (headUrl != other.headUrl) return false
        if (thirdPartyProduct != other.thirdPartyProduct) return false
        if (autoLogin != other.autoLogin) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same six fields that equals compares, using multiplier 31, so equal accounts
        // always produce equal hash codes.
        var result = userId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + isNewUser.hashCode()
        result = 31 * result + headUrl.hashCode()
        result = 31 * result + thirdPartyProduct.hashCode()
        result = 31 * result + autoLogin.hashCode()
        return result
    }

    override fun toString(): String {
        return "Account(userId=$userId, name='$name', isNewUser=$isNewUser, headUrl='$headUrl', thirdPartyProduct='$thirdPartyProduct', autoLogin=$autoLogin)"
    }


}
