package cn.com.torrovo.page.user.asicOpenAccount.activity

/**
 * The documents of the ASIC opening upload step: proofs of identity, then proofs of address.
 * The screens pass a type between them by its name.
 */
enum class DocumentType {
    PASSPORT,
    DRIVERS_LICENSE,
    GOVERNMENT_PHOTO,
    BANK_STATEMENT,
    UTILITY_BILL,
    LETTER,
    UNSPECIFIED;

    companion object {
        /**
         * The type with this name; UNSPECIFIED for an empty or unknown name.
         */
        fun fromName(name: String): DocumentType {
            return entries.firstOrNull { it.name == name } ?: UNSPECIFIED
        }
    }
}
