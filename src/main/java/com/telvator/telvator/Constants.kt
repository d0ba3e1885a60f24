package com.telvator.telvator

object Constants {
    /**
     * Extra under which the splash ad and GoToUtils hand a page address to WebLiuLanActivity.
     */
    const val TIAO_ZHUAN_URL = "tiao_zhuan_url"
}
