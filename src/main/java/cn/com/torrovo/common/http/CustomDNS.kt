/*
 * Resolves hostnames for OkHttp through the system resolver and normalises two failure modes. A
 * NullPointerException is wrapped as the UnknownHostException that callers of Dns expect, keeping
 * the original as its cause. Every IllegalArgumentException is rethrown unchanged, but only those
 * with the sockaddrToInetAddress message are also reported.
 */
package cn.com.torrovo.common.http

import androidx.annotation.Keep

import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns

import unnamed.CrashReporter

@Keep
class CustomDNS : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        try {
            return InetAddress.getAllByName(hostname).asList()
        } catch (e: NullPointerException) {
            val unknownHostException = UnknownHostException("Broken system behaviour for dns lookup of $hostname")
            unknownHostException.initCause(e)
            throw unknownHostException
        } catch (e: IllegalArgumentException) {
            if (e.message?.contains("sockaddrToInetAddress unsupported") == true) {
                CrashReporter.recordException(Exception("CustomDNS url = $hostname Exception:${e.message}"))
            }
            throw e
        }
    }
}
