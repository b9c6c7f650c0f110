package com.bradaria.newsdkplay.services

/**
 * A service on one of the game's servers: its host and its paths, keyed by its Api enum's names.
 */
open class RemoteService(val baseUrl: String, val urls: Map<String, String>)
