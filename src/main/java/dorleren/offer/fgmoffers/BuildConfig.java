package dorleren.offer.fgmoffers;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
