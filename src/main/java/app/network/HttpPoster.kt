/*
 * Sends form-encoded POST requests and plain requests over URLConnection and gives the caller the
 * open response body as an InputStream. post builds the request body with encodeParams, logs the
 * status and any error body, then stores the connection's input stream in responseStream and
 * returns it. fetch does the same for a request that has no body and keeps the connection's
 * defaults. Each call overwrites responseStream, and the stream handed back is left open for the
 * caller to read and close.
 */
package app.network

import android.content.Context
import android.util.Log
import model.NameValuePair
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

class HttpPoster {

    /**
     * Kept across calls, but a failed post or fetch throws rather than handing back the stream
     * stored by an earlier call.
     */
    private var responseStream: InputStream? = null

    /**
     * Builds an application/x-www-form-urlencoded string by URL-encoding each name and value as
     * UTF-8 and joining the pairs with paramSeparator. For example, [("a b","1"),("c","x&y")] with
     * "&" gives "a+b=1&c=x%26y", and an empty list gives an empty string.
     */
    private fun encodeParams(params: List<NameValuePair<String, String>>, paramSeparator: String): String {
        val encodedParams = StringBuilder()
        // The flag puts the separator only between pairs, so the result never starts or ends with
        // one.
        var firstParam = true
        for(nameValue in params){
            if(firstParam){
                firstParam = false
            }else{
                encodedParams.append(paramSeparator)
            }
            encodedParams.append(
                URLEncoder.encode(
                    nameValue.first,
                    "UTF-8"
                )
            )
            encodedParams.append("=").append(
                URLEncoder.encode(
                    nameValue.second,
                    "UTF-8"
                )
            )
        }

        return encodedParams.toString()

    }

    /**
     * Works like encodeParams but appends names and values raw, so any "=", separator or space
     * inside them passes through unchanged. For example, [("q","a,b"),("n","1")] with "," gives
     * "q=a,b,n=1", which cannot be split back into the same pairs.
     */
    fun joinParams(params: List<NameValuePair<String, String>>, char: String): String {
        val joinedParams = StringBuilder()
        var firstParam = true
        for(nameValue in params){
            if(firstParam){
                firstParam = false
            }else{
                joinedParams.append(char)
            }

            joinedParams.append(nameValue.first)
            joinedParams.append("=").append(nameValue.second)
        }
        return joinedParams.toString()
    }

    fun post(
        contexts: Context,
        url: URL,
        postData: List<NameValuePair<String, String>>
    ): InputStream {
        // The branch is chosen by this literal, not by the scheme of url.
        val protocol = "https".lowercase()
        try {
            if (protocol != "https") {
                val connection = url.openConnection() as HttpURLConnection
                connection.readTimeout =  4 * 60 * 1000
                connection.connectTimeout =  4 * 60 * 1000
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                connection.useCaches = false
                connection.allowUserInteraction = false
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.setRequestProperty("charset", "utf-8")

                val outputStream = connection.outputStream

                val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                writer.write(encodeParams(postData, "&"))
                Log.e("name value pair final", encodeParams(postData, "&").toString())
                writer.flush()

                writer.close()
                outputStream.close()
                connection.connect()

                if (500 == connection.responseCode ) {
                    val sb = StringBuilder()
                    val errorResponse = connection.errorStream
                    val errorResponseSr = InputStreamReader(errorResponse)
                    val br = BufferedReader(errorResponseSr)
                    var line: String?
                    while ((br.readLine().also { line = it }) != null) {

                        sb.append(line)
                        // reading line by line
                    }
                    Log.e("READER error", ".....$sb")

                }
                Log.e("<<<<Message>>>>", "....." + connection.responseMessage)
                Log.e("<<<<Code>>>>", "" + connection.responseCode)
                if(connection.responseCode >= 400){
                    responseStream = connection.getErrorStream()
                    val reader = BufferedReader(
                        InputStreamReader(
                            responseStream, "iso-8859-1"
                        ), 8
                    )
                    val sb = StringBuilder()
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null) {
                        sb.append(line)
                    }
                    responseStream!!.close()
                    Log.e("<<<<Error Details>>>>", "" + sb.toString())
                }
                responseStream = connection.inputStream

                return responseStream!!
            } else {
                // The cast succeeds only for an https URL. For any other scheme it throws
                // ClassCastException, which the catch below logs and rethrows.
                val connection = url.openConnection() as HttpsURLConnection
                // Both timeouts are 4 * 60 * 1000 = 240000 ms, so a stalled connect or read can
                // block the calling thread for four minutes before it fails.
                connection.readTimeout =  4 * 60 * 1000
                connection.connectTimeout =  4 * 60 * 1000
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true

                // The body must be written through this stream before any response field is read.
                // Reading the status first would send the request without the parameters.
                val outputStream = connection.outputStream

                val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                // The parameters are encoded with encodeParams, so [("id","7"),("q","a b")] is
                // sent as "id=7&q=a+b".
                writer.write(encodeParams(postData, "&"))
                Log.e("name value pair final", encodeParams(postData, "&").toString())
                writer.flush()

                writer.close()
                outputStream.close()
                connection.connect()
                // Reading responseCode completes the request and waits for the status. A 500 body
                // is then read line by line and logged, with its line breaks dropped because
                // readLine strips them.
                if (500 == connection.responseCode ) {
                    val sb = StringBuilder()
                    val errorResponse = connection.errorStream
                    val errorResponseSr = InputStreamReader(errorResponse)
                    val br = BufferedReader(errorResponseSr)
                    var line: String?

                    while ((br.readLine().also { line = it }) != null) {

                        sb.append(line)
                        // reading line by line
                    }
                    Log.e("READER error", ".....$sb")

                }
                Log.e("<<<<Message>>>>", "....." + connection.responseMessage)
                Log.e("<<<<Code>>>>", "" + connection.responseCode)
                // Any status of 400 or above has its error body read as ISO-8859-1 and logged,
                // through an 8-character buffer.
                if(connection.responseCode >= 400){
                    responseStream = connection.getErrorStream()
                    val reader = BufferedReader(
                        InputStreamReader(
                            responseStream, "iso-8859-1"
                        ), 8
                    )
                    val sb = StringBuilder()
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null) {
                        sb.append(line)
                    }
                    responseStream!!.close()
                    Log.e("<<<<Error Details>>>>", "" + sb.toString())
                }
                // For a status below 400 this is the success body. For 400 or above,
                // HttpURLConnection's getInputStream throws an IOException, so the caller receives
                // an exception instead of a stream.
                responseStream = connection.inputStream
                return responseStream!!
            }
        } catch (e: Exception) {
            // The exception is logged and rethrown unchanged, so callers still see the original
            // failure, including a timeout or a refused connection.
            Log.e("http Exception", e.toString())
            throw e
        }

        // Not reached: the try block returns a stream and the catch block rethrows.
        return responseStream!!
    }

    /**
     * Sends a request with the connection's default method, GET, and no headers or timeouts set.
     * It returns the response body unread, and the caller must close it.
     */
    fun fetch(contexts: Context, url: URL): InputStream {

        val protocol = "https".lowercase()
        if (protocol == "https") {
            try {
                // As in post, the cast requires an https URL. A cast or connect failure here is
                // rethrown to the caller.
                val connection = url.openConnection() as HttpsURLConnection

                // For a status of 400 or above, getInputStream on the next line throws instead of
                // returning an error body.
                connection.connect()
                responseStream = connection.getInputStream()
            } catch (e: Exception) {
                // failures are passed on to the caller
                throw e
            }
        } else {
            try {
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()
                responseStream = connection.inputStream
            } catch (e: Exception) {
                Log.e("exception", e.message.toString())
            }
        }

        // Reached with the stream this call stored; failures of the HTTPS branch are thrown above.
        return responseStream!!

    }

}
