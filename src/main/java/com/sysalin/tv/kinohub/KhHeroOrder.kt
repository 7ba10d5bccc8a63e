package com.sysalin.tv.kinohub

// Seed for the hero order, taken once per process from nanoTime.
object KhHeroOrder { val seed = System.nanoTime() }
