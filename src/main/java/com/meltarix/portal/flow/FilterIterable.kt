/*
 * Filters each list the flow emits and emits the kept elements as a new list.
 */
package com.meltarix.portal.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun <T> Flow<List<T>>.filterIterable(predicate: (T) -> Boolean): Flow<List<T>> = map { it.filter(predicate) }
