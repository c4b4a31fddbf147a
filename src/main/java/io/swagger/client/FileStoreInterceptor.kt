/*
 * Records server responses to files in an "intercepted" folder on external storage when the static
 * enabled flag is set, and turns them into Kotlin test fixture text. For each request it writes
 * the raw body to a numbered file. It appends a const holding the escaped body to mockdata.txt,
 * then appends an addSingleResponse call that ties the URL path to that const to setup.txt. Setup
 * clears the folder and writes headers to both text files. It runs only from the constructor, and
 * only when enabled is true and write permission is granted. The companion keeps one shared
 * instance, which the constructor itself assigns.
 */
package io.swagger.client

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset

/** FileStoreInterceptor will store the responses to any requests made to the server into files */
class FileStoreInterceptor(private val context: Context) : Interceptor {

    /**
     * Set only after a successful setup, so the folder is wiped and the headers are written at
     * most once per instance.
     */
    private var initialized = false
    /**
     * Gives each recorded request a zero-padded prefix; it is only incremented inside the
     * synchronized buildFileName.
     */
    private var requestCounter: Int = 0

    companion object {
        private var setupFileName = "setup.txt"
        private var mockDataFileName = "mockdata.txt"
        /** Enable this if you want to intercept responses */
        @JvmField
        var enabled: Boolean = false
        /**
         * Resolved once when the companion is first loaded, so every instance writes to the same
         * folder.
         */
        private val interceptDir = File(Environment.getExternalStorageDirectory(), "/intercepted")

        /**
         * The stored instance holds a Context in a static field, which is what the lint
         * suppression covers.
         */
        @SuppressLint("StaticFieldLeak") private var instance: FileStoreInterceptor? = null

        fun getInstance(): FileStoreInterceptor? {
            return instance
        }

        fun setInstance(instance: FileStoreInterceptor?) {
            this.instance = instance
        }

        /**
         * True when the Espresso class can be loaded. It is evaluated lazily on first access and
         * is only used in the init log.
         */
        private val isRunningTest by lazy {
            try {
                Class.forName("androidx.test.espresso.Espresso")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

        /** Create or get intercepter */
        @JvmStatic
        fun getOrCreate(context: Context): FileStoreInterceptor {
            // Returns the stored instance if there is one. Otherwise the constructor already
            // registers the new instance, and setInstance assigns it again.
            var instance = getInstance()
            return if (instance != null) instance else {
                instance =
                    FileStoreInterceptor(
                        context
                    )
                setInstance(instance)
                instance
            }
        }

        private val UTF8: Charset = Charset.forName("UTF-8")
    }

    init {
        // Any construction, including a direct one, replaces the previously stored instance.
        instance = this

        Log.e("FileStoreInterceptor", "isRunningTest: $isRunningTest")
        if (enabled) {
            initialize()
        } else {
            Log.e("FileStoreInterceptor", "FileStoreInterceptor is DISABLED")
        }
    }

    private fun initialize() {
        if (!initialized) {
            // Without write permission the setup is skipped and only logged, and nothing here
            // calls initialize again.
            val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // All writes append, so the old capture is removed to let setup.txt and
                // mockdata.txt start with only the fresh headers.
                deleteDirectory(interceptDir)
                writeSetupHeader()
                writeMockHeader()
                Log.e("FileStoreInterceptor", "FileStoreInterceptor is ENABLED")
                initialized = true
            } else {
                Log.e("FileStoreInterceptor", "FileStoreInterceptor initialize failed, missing permission")
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response

        // enabled is read on every request, so changing the flag affects later requests. The file
        // name is taken before proceeding, so the numbering follows the order in which requests
        // start.
        if (enabled) {
            val fileName = buildFileName(request)
            response = chain.proceed(request)
            // The body is read from buffered copies, so the returned response keeps its body for
            // the caller.
            val body = readResponseBody(response)
            saveBody(body, fileName)
            // The const name returned here is what the setup line refers to.
            val constant = appendMockData(body, request)
            appendSingleResponse(request, constant)
        } else {
            response = chain.proceed(request)
        }

        return response
    }

    private fun deleteDirectory(directory: File) {
        println("FileStoreInterceptor: Delete directory: $directory")
        deleteRecursively(directory)
    }

    private fun deleteRecursively(file: File) {
        // Children go first because File.delete does not remove a non-empty directory; listFiles
        // returns null when the folder cannot be listed.
        if (file.isDirectory) file.listFiles()?.forEach { child -> deleteRecursively(child) }
        file.delete()
    }

    private fun quote(string: String) =
            "\"" + string + "\""

    private fun appendSingleResponse(request: Request, constName: String) {
        val file = getOrCreateFile(setupFileName)
        val out = DataOutputStream(FileOutputStream(file, true))
        val urlStringBeforePath = request.url.scheme + "://" + request.url.host
        val urlStringPath = request.url.toString().substring(urlStringBeforePath.length)
        // Writes one indented line such as addSingleResponse("\\/a\\?x=1", _a).
        val responseCall = """        ${"addSingleResponse(${quote(escapeRegex(urlStringPath))}, $constName)"}
"""
        out.write(responseCall.toByteArray(UTF8))
        out.close()
    }



    /**
     * Escapes regex characters, then doubles every backslash, including the ones just added, so
     * that the Kotlin string literal written out decodes to the regex form. For example, "/a.b"
     * becomes "\/a\.b" and then "\\/a\\.b".
     */
    private fun escapeRegex(url: String) : String {
        return url.replace("/", "\\/")
                .replace("?", "\\?")
                .replace(".", "\\.")
                .replace("$", "\\$")
                .replace("+", "\\+")
                .replace("*", "\\*")
                .replace("^", "\\^")
                .replace("\\", "\\\\")
    }

    private fun writeSetupHeader() {
        val file = getOrCreateFile(setupFileName)
        val out = DataOutputStream(FileOutputStream(file, true))
        // Opens a @Before setup function and an apply block; the addSingleResponse lines appended
        // later land inside that block.
        val setupHeader = """@Before
fun setup() {
    val app = InstrumentationRegistry.getInstrumentation().targetContext.applicationContext as TestBaseApplication

    app.dispatcher.apply {
        //add mock responses here, see addContinousResponse and addSingleResponse""".toByteArray(UTF8)
        out.write(setupHeader)
        out.close()
    }


    private fun appendMockData(body: String, request: Request): String {
        val file = getOrCreateFile(mockDataFileName)
        val out = DataOutputStream(FileOutputStream(file, true))

        // Uses only the encoded path with "/" turned into "_", e.g. "/a/b" gives "_a_b". Requests
        // to the same path with different queries therefore produce the same const name.
        val mockDataName = request.url.encodedPath.replace("/", "_")

        val urlComment = "//URL: ${request.url}\n"
        // Each entry is the URL comment line followed by a const whose value is the body inside
        // double quotes.
        val mockDataData = """const val $mockDataName = ${quote(escapeQuotes(body))}

"""
        out.write(urlComment.toByteArray(UTF8))
        out.write(mockDataData.toByteArray(UTF8))
        out.close()

        return mockDataName
    }

    private fun escapeQuotes(body: String): String {
        // Only double quotes are escaped, each " becoming \".
        return body.replace("\"", """\"""")
    }

    private fun writeMockHeader() {
        val file = getOrCreateFile(mockDataFileName)
        val out = DataOutputStream(FileOutputStream(file, true))
        // Opens a companion object block that the const entries are appended into.
        val mockDataHeader =  """companion object {"""
        out.write(mockDataHeader.toByteArray(UTF8))
        out.close()
    }

    private fun readResponseBody(response: Response): String {
        val responseBody = response.body

        if (responseBody != null) {
            val contentLength = responseBody.contentLength()
            val headers = response.headers
            val source = responseBody.source()
            // Loads the whole body into the source buffer. Reading clones of it leaves the
            // original bytes in place for the response's consumer.
            source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source.buffer

            val contentEncoding = headers["Content-Encoding"]
            if ("gzip".equals(contentEncoding, ignoreCase = true)) {
                // A gzip body is decompressed from a copy into a new buffer, so the stored text is
                // plain.
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            // contentLength is -1 when the length is unknown, so only an explicit zero gives an
            // empty string; an unknown length still reads the buffer.
            if (contentLength != 0L) {
                return buffer.clone().readString(UTF8)
            }
        }

        return ""
    }

    private fun saveBody(data: String, fileName: String) {
        // Appends to the file; names are unique within a run because of the counter, and the
        // folder is cleared at setup.
        println("FileStoreInterceptor: Save body, len: ${data.length} as: $fileName")
        val file = getOrCreateFile(fileName)
        val out = DataOutputStream(FileOutputStream(file, true))
        out.write(data.toByteArray(UTF8))
        out.close()
    }

    private fun getOrCreateFile(fileName: String): File {
        val dir = interceptDir

        // create
        if (!dir.exists()) {
            println("FileStoreInterceptor: Create directory: ${dir.absolutePath}")
            // mkdir creates only the last folder level.
            dir.mkdir()
        }

        // prepare file
        val file = File(dir, fileName)
        // createNewFile returns false when the file already exists. The exists check throws only
        // when the file neither existed nor could be created.
        val created = file.createNewFile()
        if (created) println("FileStoreInterceptor: File created: ${file.absolutePath}")
        if (!file.exists()) throw IllegalStateException("Failed to find or create file: $fileName")
        return file
    }

    @Synchronized
    private fun buildFileName(originalRequest: Request): String {
        // "NR_scheme_host" followed by the path and query with '/' and '&' as '_', then ".txt"
        val originalHttpUrl = originalRequest.url
        // For example, a counter of 7 gives "007"; past 999 the prefix grows to four digits.
        val requestNumber = String.format("%03d", requestCounter++)
        val query = originalHttpUrl.encodedQuery?.replace("&", "_")?.replace("/", "_") ?: ""
        var fileName = requestNumber + "_" + originalHttpUrl.scheme + "_" + originalHttpUrl.host +originalHttpUrl.encodedPath.replace("/", "_") + query

        // avoid too long file names
        fileName = fileName.substring(0, minOf(200, fileName.length))
        fileName += ".txt"
        return fileName
    }
}
