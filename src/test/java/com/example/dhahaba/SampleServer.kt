package com.example.dhahaba

import org.robolectric.RuntimeEnvironment
import stubs.ContentServer
import stubs.connectInternet
import java.io.File

private val sampleServer by lazy { ContentServer(File("stubs/content/sample.json")) }

/** Points the app at the content stand-in serving the sample data; call it before the app starts. */
fun useSampleServer(): String = sampleServer.baseUrl.also { System.setProperty("api.base.url", it) }

/** Puts the device on line with internet access, as Robolectric's default network lacks it. */
fun goOnline() = connectInternet(RuntimeEnvironment.getApplication())
