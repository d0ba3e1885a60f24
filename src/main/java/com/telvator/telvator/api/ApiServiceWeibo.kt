/*
 * Empty interface that declares no requests or members of any kind.
 */
package com.telvator.telvator.api

interface ApiServiceWeibo {
}
