package cn.com.torrovo.util.domain.data

/**
 * A kind of server address: the business it serves (bizName) and its protocol.
 */
interface DomainType {
    val bizName: String
    val protocol: String
}
