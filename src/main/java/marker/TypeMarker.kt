package marker

/**
 * Marker annotation for types, kept in the class files.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class TypeMarker
