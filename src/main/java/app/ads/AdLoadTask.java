/*
 * Runnable that hands one stored request to one of three ad loader classes when it runs, chosen by
 * the kind given at construction.
 */
package app.ads;

import com.ironsource.fm;
import com.unity3d.ironsourceads.banner.BannerAdLoader;
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader;
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader;

public final class AdLoadTask implements Runnable {
    public final fm request;
    public final int kind;


    public AdLoadTask(fm request,  int kind) {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public final void run() {

        // Kind 0 goes to the banner loader and 1 to the interstitial loader; every other value,
        // negative ones included, goes to the rewarded loader.
        switch(kind){
            case 0:
                BannerAdLoader.b(request);
                break;
            case 1:
                InterstitialAdLoader.b(request);
                break;
            default:
                RewardedAdLoader.b(request);
        }
    }
}
