/*
 * Builds the network stack once per component: a Gson that reads and writes Joda DateTime as text,
 * one OkHttpClient, and a Retrofit on the "swagger" base URL that uses both.
 */
package app.core.di

import android.content.Context
import app.core.config.UrlConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import dagger.Module
import dagger.Provides
import io.swagger.client.FileStoreInterceptor
import io.swagger.client.MemoryCookieJar
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class DataModule {

    /** The API models' times are ISO-8601 text. */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(DateTime::class.java, object : TypeAdapter<DateTime>() {
            // Writes DateTime's toString, ISO-8601 with its offset, so read can parse it back.
            override fun write(out: JsonWriter, value: DateTime?) {
                if (value == null) out.nullValue() else out.value(value.toString())
            }

            // A JSON null must be consumed with nextNull before returning, or the reader stays on
            // that token; text that is not a valid date makes DateTime.parse throw.
            override fun read(reader: JsonReader): DateTime? =
                if (reader.peek() == JsonToken.NULL) reader.nextNull().let { null } else DateTime.parse(reader.nextString())
        })
        .create()

    /** One client, so that its cookies are shared by every call. */
    @Provides
    @Singleton
    fun provideOkHttpClient(context: Context): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(FileStoreInterceptor.getOrCreate(context))
        .cookieJar(MemoryCookieJar())
        .build()

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so API_URL must end with
     * one.
     */
    @Provides
    @Singleton
    fun provideRetrofit(@Named("swagger") apiUrls: UrlConfig, client: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(apiUrls.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
}
