/*
 * Holds BASE_URL, whose trailing slash keeps relative paths like ApiService's beneath app/.
 */
package com.telvator.telvator.api

object UriConstant {

    val BASE_URL = "https://www.market-host.example/app/"

}
