// Stand-in for the Dolby Vision sample transformer of the forked Matroska extractor (its work is
// done by the native Dolby Vision conversion, which is not rebuilt here). A marker type only: the
// stand-in extractor carries it along but has no native conversion to apply.
package com.sysalin.tv.core.player.dvmkv

interface DolbyVisionSampleTransformer
