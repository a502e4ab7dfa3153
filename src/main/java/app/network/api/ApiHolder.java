package app.network.api;

import retrofit2.Retrofit;

import kotlin.Lazy;

import kotlin.LazyKt;

import app.main.LazyFactory;

/**
 * projectApi is a mutable static that stays null until something assigns it; the Retrofit holder
 * below is a Lazy rather than a ready instance.
 */
public abstract class ApiHolder {
    public static Retrofit projectApi;
    public static final Lazy<ProjectApi> retrofit = LazyKt.lazy(
            new LazyFactory(2)
    );

    /** The API built from projectApi on first use. */
    public static ProjectApi getApi() {
        return retrofit.getValue();
    }
}
