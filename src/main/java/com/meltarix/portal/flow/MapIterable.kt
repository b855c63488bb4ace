/*
 * Maps every element of each emitted iterable with a suspending transform and emits the results as
 * a list.
 */
package com.meltarix.portal.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun <T, R> Flow<Iterable<T>>.mapIterable(transform: suspend (T) -> R): Flow<List<R>> =
    map { list -> list.map { transform(it) } }
