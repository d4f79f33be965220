package unnamed

/**
 * The type string is passed to Cu0 as this error's type.
 */
public class CredentialOperationError : Cu0(TYPE_OPERATION_ERROR) {
    public companion object {
        /**
         * Error type indicating an operation error.
         */
        public const val TYPE_OPERATION_ERROR: String =
            "androidx.credentials.TYPE_OPERATION_ERROR"
    }
}
