/*
 * Each invoke asks Retrofit for a new ProjectApi implementation, whatever the kind.
 */
package app.main

import app.network.api.ApiHolder
import app.network.api.ProjectApi

/**
 * Builds a lazily created value, picked by kind. Kind 2 is the [ProjectApi] made from the Retrofit
 * client in [ApiHolder.retrofit], which must be set before the first use.
 */
class LazyFactory(private val kind: Int) : () -> ProjectApi {
    override fun invoke(): ProjectApi = ApiHolder.retrofit.create(ProjectApi::class.java)
}
