package com.telvator.telvator.net.exception

object ErrorStatus {
    /**
     * The server could not be reached: no connection, unknown host or timeout.
     */
    const val NETWORK_ERROR = 1002

    /**
     * The server answered with an HTTP error.
     */
    const val SERVER_ERROR = 1003

    /**
     * The answer could not be read as the expected data.
     */
    const val API_ERROR = 1004

    /**
     * Any other failure.
     */
    const val UNKNOWN_ERROR = 1005
}
