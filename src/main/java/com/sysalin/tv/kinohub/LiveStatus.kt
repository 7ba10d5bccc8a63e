package com.sysalin.tv.kinohub

/** Состояние рабочности канала. */
enum class LiveStatus { WORKS, UNCHECKED, DOWN }
