package ads.impl.base

/**
 * The web page screen as JS API modules see it.
 */
interface IJsSupportWebApi
