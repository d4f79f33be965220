/*
 * Defines flow operators: mapLatest emits each transformed value through transformLatest, and both
 * merge overloads feed every source flow into one LimitedMergeFlow.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public fun <T, R> Flow<T>.mapLatest(transform: suspend (value: T) -> R): Flow<R> =
    transformLatest { emit(transform(it)) }

public fun <T> Iterable<Flow<T>>.merge(): Flow<T> = LimitedMergeFlow(this)

public val defaultConcurrency: Int = systemProp("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Int.MAX_VALUE)

/**
 * The vararg array is wrapped as a list, so it takes the same LimitedMergeFlow path.
 */
public fun <T> merge(vararg flows: Flow<T>): Flow<T> = flows.asList().merge()

public fun <T, R> Flow<T>.transformLatest(transform: suspend FlowCollector<R>.(value: T) -> Unit): Flow<R> =
    TransformLatestFlow(transform, this)
