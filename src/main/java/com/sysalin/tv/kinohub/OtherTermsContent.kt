package com.sysalin.tv.kinohub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Item content for the second glossary list: renders the term at the given index.
fun otherTermsContent(items: List<KinoHubGlossary.Term>, hdr: Set<String>): @Composable LazyItemScope.(Int) -> Unit =
    { index -> GuideTerm(items[index], hdr) }
