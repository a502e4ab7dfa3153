package app.network.api;

import client.ApiClient;

import util.LazyValue;

import com.bumptech.glide.d_2;

import app.main.LazyFactory;

/**
 * projectApi is a mutable static that stays null until something assigns it; the Retrofit holder
 * below is a LazyValue rather than a ready instance.
 */
public abstract class ApiHolder {
    public static ApiClient projectApi;
    public static final LazyValue retrofit = d_2.p(
            new LazyFactory(2)
    );
}
