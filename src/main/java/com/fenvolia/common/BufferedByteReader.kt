/*
 * Reads an InputStream through a fixed byte array, capping stream reads at maxBytesToRead, and
 * hands data out one byte at a time, up to a byte delimiter, or to the end. All read paths share
 * bytesRead (bytes pulled from the stream), bufferIndex (next unconsumed position) and
 * bufferReadLimit (end of valid data). Refills wait until the buffer is consumed, so copyUpToBytes
 * can match a delimiter that straddles two fills.
 */
package com.fenvolia.common

import com.fenvolia.common.file.Progress
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

//Make sure reading is buffered
class BufferedByteReader(
    private val inputStream: InputStream,
    private var maxBytesToRead: Int = Int.MAX_VALUE,
    private val bufferSize: Int = 8192,
    private val logger: (String) -> Unit) {

    private val DEFAULT_CHARSET = Charsets.UTF_8
    /**
     * Counts bytes pulled from the stream, not bytes handed out; the buffer may still hold
     * unconsumed ones.
     */
    private var bytesRead = 0
    private val buffer = ByteArray(bufferSize)
    private var bufferIndex = 0
    //Lets you do things like read the length from the first few bytes of a file and then set this
    fun setNumberOfBytesToReadFromNowOn(@Suppress("SameParameterValue") number: Int) {
        // bytesRead - bufferReadLimit is where the current fill starts in the stream, and adding
        // bufferIndex gives the bytes consumed so far. Example: after a full 8192-byte fill with 4
        // bytes consumed and number 100, the cap and the limit both become 104, so 100 more bytes
        // are handed out without another stream read.
        maxBytesToRead = number + (bytesRead - bufferReadLimit) + bufferIndex
        bufferReadLimit = minOf(bufferReadLimit, bufferIndex + number)
    }

    private var bufferReadLimit = bufferSize

    /**
     * Before the first fill, bufferIndex 0 sits below bufferReadLimit and would pass for unread
     * data; this flag forces that first fill.
     */
    private var didFirstRefresh = false

    /**
     * Refills only once the buffered bytes are consumed, and returns the count read, 0 when no
     * refill ran, or -1 at end of stream.
     */
    private fun refreshBufferIfNeeded(): Int {

        if (bytesRead < maxBytesToRead || bufferIndex < bufferReadLimit) {
            if (!didFirstRefresh || bufferIndex == bufferSize || bufferIndex == bufferReadLimit) {
                val bytesToReadThisTime = minOf(maxBytesToRead - bytesRead, bufferSize)
                var bytesReadThisTime =
                    inputStream.read(buffer, 0, bytesToReadThisTime).also { bytesReadThisTime ->
                        if (bytesReadThisTime > 0) {
                            bytesRead += bytesReadThisTime
                        }
                    }
                bufferIndex = 0
                logger("Read ${bytesReadThisTime} bytes to buffer")
                if (bytesReadThisTime < bufferSize) {
                    // At end of stream the cap drops to bytesRead, so isAvailable turns false once
                    // the buffer drains; the limit is clamped so that -1 never becomes a bound.
                    if (bytesReadThisTime < 0) maxBytesToRead = bytesRead
                    bufferReadLimit = maxOf(bytesReadThisTime, 0)
                    logger("Reduced buffer read limit to $bufferReadLimit. Buffer Index: $bufferIndex; Bytes Read: $bytesRead; Max Bytes: $maxBytesToRead")
                } else {
                    if (bufferReadLimit != bufferSize) {
                        logger("Set buffer limit back to normal. Buffer Index: $bufferIndex; Bytes Read: $bytesRead; Max Bytes: $maxBytesToRead")
                    }
                    bufferReadLimit = bufferSize
                }
                didFirstRefresh = true
                return bytesReadThisTime
            }
        }
        return 0
    }

    private fun refreshBuffer(): Int {
        val bytesToReadThisTime = minOf(maxBytesToRead - bytesRead, bufferSize)
        var bytesReadThisTime =
            inputStream.read(buffer, 0, bytesToReadThisTime).also { bytesReadThisTime ->
                if (bytesReadThisTime > 0) {
                    bytesRead += bytesReadThisTime
                }
            }
        bufferIndex = 0
        return bytesReadThisTime
    }

    private val bytesUntilMax
        get() = maxBytesToRead - bytesRead

    /**
     * Callers check isAvailable first, as copyUpToBytes does after refreshBufferIfNeeded, because
     * this refill path does not lower the cap at end of stream.
     */
    private fun inlineRead(): Byte {
        if (bytesRead < maxBytesToRead || bufferIndex < bufferReadLimit) {
            if (!didFirstRefresh || bufferIndex == bufferSize || bufferIndex == bufferReadLimit) {
                val bytesToReadThisTime = minOf(maxBytesToRead - bytesRead, bufferSize)
                var bytesReadThisTime =
                    inputStream.read(buffer, 0, bytesToReadThisTime).also { bytesReadThisTime ->
                        if (bytesReadThisTime > 0) {
                            bytesRead += bytesReadThisTime
                        }
                    }
                bufferIndex = 0
                logger("Read ${bytesReadThisTime} bytes to buffer")
                if (bytesReadThisTime < bufferSize) {
                    bufferReadLimit = bytesReadThisTime
                    logger("Reduced buffer read limit to $bufferReadLimit. Buffer Index: $bufferIndex; Bytes Read: $bytesRead; Max Bytes: $maxBytesToRead")
                } else {
                    if (bufferReadLimit != bufferSize) {
                        logger("Set buffer limit back to normal. Buffer Index: $bufferIndex; Bytes Read: $bytesRead; Max Bytes: $maxBytesToRead")
                    }
                    bufferReadLimit = bufferSize
                }
                didFirstRefresh = true
            }
        }
        return buffer[bufferIndex++]
    }

    private val isAvailable
        get() = bytesRead < maxBytesToRead || bufferIndex < bufferReadLimit

    /**
     * Searches only the unconsumed range and returns an index into buffer, not an offset from
     * bufferIndex.
     */
    private fun indexInBuffer(byte: Byte): Int {
        for (i in bufferIndex until bufferReadLimit) {
            if (buffer[i] == byte) return i
        }
        return -1
    }

    private fun writeRestOfBuffer(outputStream: OutputStream): Int {
        val count = bufferReadLimit - bufferIndex
        outputStream.write(buffer, bufferIndex, count)
        bufferIndex += count
        return count
    }

    /**
     * Consumes the delimiter without writing it; if the input ends first, everything left is
     * written. An empty delimiter returns without reading anything.
     */
    fun copyUpToBytes(
        delimiter: ByteArray,
        outputStream: OutputStream,
        progressReporter: ((Progress) -> Unit)?,
    ) {
        if (delimiter.isEmpty()) return
        val file = outputStream.toString()
        refreshBufferIfNeeded()

        val delimiterSize = delimiter.size
        try {
            while (true) {
                if (!isAvailable) break
                // Measured against maxBytesToRead, which defaults to Int.MAX_VALUE unless a cap
                // was set; the output stream's toString() serves as the label.
                progressReporter?.invoke(Progress(file, bytesRead.toLong(), maxBytesToRead.toLong()))

                val delimiterPosition = indexInBuffer(delimiter[0])

                if (delimiterPosition < 0) {
                    writeRestOfBuffer(outputStream)
                    refreshBufferIfNeeded()
                    continue
                }

                // Write data until the possible start of the delimiter
                outputStream.write(buffer, bufferIndex, delimiterPosition - bufferIndex)
                // The remaining delimiter bytes are read one by one, so a match can cross a
                // refill.
                bufferIndex = delimiterPosition + 1 // Skip delimiter

                var found = true
                var i = 1
                while (i < delimiterSize) {
                    // This refill, unlike the one in inlineRead, lowers the cap at end of stream,
                    // so the check below can end a partial match.
                    refreshBufferIfNeeded()
                    if (!isAvailable) {
                        // The input ends inside a partial match, so the matched bytes were data.
                        outputStream.write(delimiter, 0, i)
                        found = false
                        break
                    }
                    val currentByte = inlineRead()

                    if (currentByte != delimiter[i]) {
                        // On a mismatch at position i, the longest shorter match k that ends at the
                        // current byte is kept and the i - k bytes before it were data. They are
                        // written from the delimiter itself because they may belong to an earlier
                        // buffer fill.
                        var k = i - 1
                        // Finds the largest k for which delimiter[0..k] also ends at the current
                        // byte. Example, delimiter aab on input aaab: at i = 2 the third a fails
                        // to match b, k = 1 fits, one a is written as data, and the next b
                        // completes the match.
                        while (k > 0 && (delimiter[k] != currentByte || (0 until k).any { delimiter[it] != delimiter[i - k + it] })) k--
                        if (k > 0) {
                            outputStream.write(delimiter, 0, i - k)
                            i = k + 1
                            continue
                        }
                        outputStream.write(delimiter, 0, i)
                        found = false

                        // Normalmente, recomeçamos checando o atual byte
                        if (currentByte == delimiter[0]) {
                            // inlineRead has just advanced past this byte within the current fill,
                            // so stepping back lets the outer search take it as a new start.
                            bufferIndex-- // Volta para repetir a verificação
                        } else {
                            outputStream.write(currentByte.toInt()) // Marca como lido, afinal não é delimiter
                        }

                        break
                    }
                    i++
                }

                if (found) {
                    return // completed reading of items until delimiter
                }
            }
        } finally {
            // Runs on every exit, including the return after a found delimiter and any exception.
            progressReporter?.invoke(Progress(file, 100, 100))
        }
    }

    fun readUpTo(delimiter: ByteArray, progressReporter: ((Progress) -> Unit)?) =
        ByteArrayOutputStream().also {
            copyUpToBytes(delimiter, it, progressReporter)
        }.toByteArray()


    fun readUpToString(delimiter: String, charset: Charset = DEFAULT_CHARSET, progressReporter: ((Progress) -> Unit)?) =
        delimiter.toByteArray(charset).let {
            readUpTo(it, progressReporter)
        }

    fun readStringUpTo(delimiter: ByteArray, charset: Charset = DEFAULT_CHARSET, progressReporter: ((Progress) -> Unit)?) =
        readUpTo(delimiter, progressReporter).let {
            String(it , charset)
        }

    fun readStringUpToString(delimiter: String, charset: Charset = DEFAULT_CHARSET, progressReporter: ((Progress) -> Unit)?) =
        readUpToString(delimiter, charset, progressReporter).let {
            String(it , charset)
        }

    /**
     * Splits on the newline byte only, so a carriage return before it stays in the line.
     */
    fun readLine(progressReporter: ((Progress) -> Unit)?) = readUpToString("\n", progressReporter = progressReporter)

    /**
     * The newline is encoded with the default charset; charset only decodes the line.
     */
    fun readStringLine(charset: Charset = DEFAULT_CHARSET, progressReporter: ((Progress) -> Unit)?): String = readLine(progressReporter).let {
        String(it, charset)
    }

    fun readToEnd(progressReporter: ((Progress) -> Unit)?) =
        ByteArrayOutputStream().also {
            copyToEnd(it, progressReporter)
        }.toByteArray()


    fun readStringToEnd(charset: Charset = DEFAULT_CHARSET, progressReporter: ((Progress) -> Unit)?): String = readToEnd(progressReporter).let {
        String(it, charset)
    }


    /**
     * Flushes unconsumed buffered bytes first (skipped before the first fill, when the buffer
     * holds nothing), then copies from the stream up to the remaining cap; the result counts only
     * the stream bytes.
     */
    fun copyToEnd(out: OutputStream, progressReporter: ((Progress) -> Unit)?): Long {
        if (didFirstRefresh) writeRestOfBuffer(out)
        // After a flush this depends only on the cap; before the first fill bufferIndex is below
        // the limit, so the copy runs.
        if ((bytesRead >= maxBytesToRead) && (bufferIndex >= (bufferReadLimit))) return 0
        val result = inputStream.copyTo(out, (maxBytesToRead - bytesRead).toLong(), bufferSize, progressReporter)
        bytesRead += result.toInt()
        return result
    }

    /**
     * Covers the whole array, including consumed bytes and leftovers from earlier fills.
     */
    val bufferText: String
        get() = buffer.getText()

    @Suppress("unused")
    fun read(): Byte {
        return inlineRead()
    }

}
