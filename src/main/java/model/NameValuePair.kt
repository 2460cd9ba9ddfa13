package model

/** A request parameter, name to value: the Kotlin Pair that most callers build (Java code uses kotlin.Pair). */
typealias NameValuePair<A, B> = Pair<A, B>
