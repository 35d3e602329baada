/*
 * Holds static helpers that mirror bitmaps by EXIF orientation, reach the WebView provider factory
 * through reflection, read a manifest flag, tidy locale tags, cap string length and convert
 * arbitrary values into org.json values. None of the static helpers reads or writes the companion
 * fields, and each helper works only on its own arguments. The abstract instance methods have no
 * bodies here, so their behavior comes from subclasses.
 */
package app.scanner

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Build
import android.util.Log
import android.webkit.WebView
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Вспомогательные функции: отражение изображения по EXIF, доступ к фабрике
 * WebView через рефлексию, нормализация тегов локали и преобразование в JSON.
 */
public abstract class WebViewUtils {

    public abstract fun build(): Any?

    public abstract fun register(name: String, handler: (Any?) -> Any?): WebViewUtils

    public abstract fun setEnabled(enabled: Boolean)

    public abstract fun setActive(active: Boolean)

    public companion object {
        // Exposed with JvmField as plain static fields. The three Method fields start as null and
        // traceTag starts at zero.
        @JvmField
        var traceTag: Long = 0

        @JvmField
        var traceEnabledMethod: Method? = null

        @JvmField
        var traceBeginMethod: Method? = null

        @JvmField
        var traceEndMethod: Method? = null

        /**
         * Отражает изображение для ориентаций EXIF 2, 4, 5 и 7; для 1, 3, 6 и 8
         * возвращает его без изменений.
         */
        @JvmStatic
        fun applyExifFlip(bitmap: Bitmap?, orientation: Int): Bitmap? {
            if (bitmap == null) return bitmap
            // Orientations 1, 3, 6 and 8 involve no mirroring, so they come back as the same
            // object. Only the mirror part of 2, 4, 5 and 7 is applied here, and no rotation is
            // done.
            when (orientation) {
                1, 3, 6, 8 -> return bitmap
                2, 4, 5, 7 -> {
                    val width = bitmap.width
                    val height = bitmap.height
                    val matrix = Matrix()
                    when (orientation) {
                        // The scale is pivoted on the centre, so the image stays in place. For a
                        // 100x80 bitmap the pivot is (50, 40), and x=0 maps to x=100.
                        2, 7 -> matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                        4, 5 -> matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                    }
                    // Passing true filters the pixels while they are transformed.
                    val flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                    // The input is recycled once a new bitmap was produced, so callers must use
                    // only the returned bitmap afterwards.
                    if (flipped != bitmap) {
                        bitmap.recycle()
                    }
                    return flipped
                }
                else -> {
                    // Values outside 1..8 are logged, and the bitmap is returned untouched.
                    Log.e("ImageUtils", "Unknown EXIF orientation: $orientation")
                    return bitmap
                }
            }
        }

        @JvmStatic
        fun describeValue(value: Any, label: String): String {
            // For example, label "count" and value 3 give "count value: 3".
            return "$label value: $value"
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class,
        )
        fun createWebViewProviderFactory(): InvocationHandler {
            // From API 28 the public class-loader getter is used. Older releases call WebView's
            // non-public static getFactory and take the class loader of the object it returns.
            val webViewClassLoader: ClassLoader? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WebView.getWebViewClassLoader()
                } else {
                    val factory: Any? =
                        try {
                            val declaredMethod = WebView::class.java.getDeclaredMethod("getFactory")
                            declaredMethod.isAccessible = true
                            declaredMethod.invoke(null)
                        } catch (e: NoSuchMethodException) {
                            // Each reflective failure is rethrown unchecked, so the declared
                            // checked exceptions come only from the later lookup.
                            throw RuntimeException(e)
                        } catch (e: InvocationTargetException) {
                            throw RuntimeException(e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException(e)
                        }
                    // A null factory makes the !! throw NullPointerException.
                    factory!!.javaClass.classLoader
                }
            // Passing false loads the glue class without running its static initializer. The
            // result of the static call is cast to InvocationHandler and throws ClassCastException
            // if it is anything else.
            return Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, webViewClassLoader)
                .getDeclaredMethod("createWebViewProviderFactory")
                .invoke(null) as InvocationHandler
        }

        @JvmStatic
        fun handleReflectionError(methodName: String, e: Exception) {
            // Failures thrown inside an invoked method are surfaced. A RuntimeException cause is
            // rethrown as is, and any other cause is wrapped.
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
            // Any other reflection failure is only logged at verbose level, and the caller
            // continues.
            Log.v("Trace", "Unable to call $methodName via reflection", e)
        }

        @JvmStatic
        fun isContentSizingEnabled(context: Context): Boolean {
            val applicationContext = context.applicationContext
            val metaData =
                try {
                    applicationContext.packageManager
                        .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA).metaData
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e("ContentSizingFlag", "Could not get metadata")
                    null
                }
            // Returns false when the lookup failed, when the application has no meta-data bundle,
            // or when the key is absent.
            return metaData?.getBoolean("io.flutter.embedding.android.EnableContentSizing", false) ?: false
        }

        @JvmStatic
        fun normalizeLocaleTag(bcp47Tag: String): String {
            // Underscores become hyphens and empty segments are dropped. For example,
            // "zh__hant_tw" splits into [zh, hant, tw].
            val segments = bcp47Tag.replace('_', '-').split('-').filter { !it.isBlank() }
            // Input such as "" or "_-" leaves no segments and yields "en".
            if (segments.isEmpty()) return "en"
            return segments.mapIndexed { index, segment ->
                when {
                    index == 0 -> segment.lowercase(Locale.ROOT)
                    // Any later four-character segment is title-cased and other later segments are
                    // upper-cased. For example, "zh_hant_tw" becomes "zh-Hant-TW".
                    segment.length == 4 ->
                        segment.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
                    else -> segment.uppercase(Locale.ROOT)
                }
            }.joinToString("-")
        }

        @JvmStatic
        fun truncate(text: String): String {
            // Length is counted in UTF-16 chars. A 200-char string keeps its first 127, and
            // shorter strings come back unchanged.
            if (text.length <= 127) {
                return text
            }
            return text.substring(0, 127)
        }

        /** Преобразует значение в тип, допустимый для org.json; неподдерживаемые дают null. */
        @JvmStatic
        fun toJsonValue(value: Any?): Any? {
            // Kotlin null maps to JSONObject.NULL, so callers can tell it apart from the null
            // returned for unsupported values.
            if (value == null) {
                return JSONObject.NULL
            }
            if (value is JSONArray) {
                return value
            }
            if (value is JSONObject) {
                return value
            }
            if (value == JSONObject.NULL) {
                return value
            }
            try {
                if (value is Collection<*>) {
                    val array = JSONArray()
                    for (item in value) {
                        array.put(toJsonValue(item))
                    }
                    return array
                }
                // Primitive arrays are read through java.lang.reflect.Array, which boxes each
                // element before it is recursed on.
                if (value.javaClass.isArray) {
                    val array = JSONArray()
                    val length = java.lang.reflect.Array.getLength(value)
                    for (i in 0 until length) {
                        array.put(toJsonValue(java.lang.reflect.Array.get(value, i)))
                    }
                    return array
                }
                if (value is Map<*, *>) {
                    val jsonObject = JSONObject()
                    for (entry in value.entries) {
                        // A non-String key throws ClassCastException, which is caught and turns
                        // the whole map into null.
                        jsonObject.put(entry.key as String, toJsonValue(entry.value))
                    }
                    return jsonObject
                }
                if (value is Boolean || value is Byte || value is Char || value is Double ||
                    value is Float || value is Int || value is Long || value is Short
                ) {
                    return value
                }
                if (value is String) {
                    return value
                }
                // Other java.* types, such as BigDecimal or Date, become their toString text. A
                // class without a package makes getPackage() return null, and the resulting
                // exception is caught.
                if (value.javaClass.getPackage().name.startsWith("java.")) {
                    return value.toString()
                }
            } catch (e: Exception) {
                // значение, которое не удалось преобразовать, даёт null
            }
            // Reached for any type not matched above, or after any exception inside the
            // conversion.
            return null
        }
    }
}
