package app.network.api;

import retrofit2.Retrofit;

import kotlin.Lazy;

import kotlin.LazyKt;

import app.main.LazyFactory;

/**
 * retrofit is a mutable static that stays null until something assigns it; projectApi below is a
 * Lazy rather than a ready instance.
 */
public abstract class ApiHolder {
    public static Retrofit retrofit;
    public static final Lazy<ProjectApi> projectApi = LazyKt.lazy(
            new LazyFactory(2)
    );

    /** The API built from retrofit on first use. */
    public static ProjectApi getApi() {
        return projectApi.getValue();
    }
}
