package com.telvator.telvator.api

object UriConstant {

    val BASE_URL = "http://www.market-host.example/app/"

}
