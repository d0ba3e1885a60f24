/*
 * Declares the ImageLoaderUtils singleton object, which has no members.
 */
package com.telvator.telvator.glide

object ImageLoaderUtils
