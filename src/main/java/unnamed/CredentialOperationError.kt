package unnamed

import androidx.credentials.exceptions.domerrors.DomError

/**
 * The type string is passed to DomError as this error's type.
 */
public class CredentialOperationError : DomError(TYPE_OPERATION_ERROR) {
    public companion object {
        /**
         * Error type indicating an operation error.
         */
        public const val TYPE_OPERATION_ERROR: String =
            "androidx.credentials.TYPE_OPERATION_ERROR"
    }
}
