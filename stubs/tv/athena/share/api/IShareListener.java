// Stand-in for the athena share SDK (tv.athena.share, not served): the outcome of one share.
package tv.athena.share.api;

public interface IShareListener {
    /** The share was handed to the target app. */
    void a(ShareProduct product);

    /** The share could not be handed on. */
    void a(ShareProduct product, ShareFailResult fail);
}
