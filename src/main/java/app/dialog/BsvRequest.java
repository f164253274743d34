/*
 * Builds, sends and logs one XML HTTP request through a Volley queue shared by all instances, and
 * turns Volley failures into readable messages. enqueue first calls prepareUrl, which expands a
 * parameter placeholder, maps a custom scheme prefix onto one of two hosts, stamps the timing
 * fields and logs the request with credential values masked. enqueue then wraps the url in an
 * XmlRequestWithHeaders with success and error callbacks and a retry policy, marks the instance
 * active and adds it to the queue. state, cancelled and startTime feed isActive and canRetry, so a
 * caller can tell whether a new attempt may start. getErrorMessage combines the Volley error
 * class, the HTTP status with an English or Russian reason phrase, and the exception text;
 * logError and logSuccess record the outcome with a duration measured from requestTime.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galrarel.airquality.R;
import com.google.android.gms.internal.ads.Np;

import app.core.CallbackDispatcher;
import app.map.RegionLoadCallback;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An instance tracks one request at a time: prepareUrl overwrites url, startTime and requestTime,
 * and enqueue replaces request, so reusing an instance for a second call drops its references to
 * the first.
 */
public final class BsvRequest {
    /**
     * Host for custom-scheme urls on every iteration except 1; it is static and mutable, so a
     * change affects every later prepareUrl call in every instance.
     */
    public static String defaultHost = "galrarel.net";
    /**
     * Used instead of defaultHost only when iteration is exactly 1 and this value is neither null
     * nor empty; otherwise iteration 1 also falls back to defaultHost.
     */
    public static String alternateHost = "eweatherhd.com";
    /**
     * One Volley queue shared by all instances, created by the first enqueue that gets this far,
     * from the Context passed then; later calls reuse it whatever Context they pass.
     */
    public static RequestQueue requestQueue = null;
    public int retryCount = 2;
    private static final String TAG = "BsvRequest";
    public Map requestParams = null;
    /**
     * Prepared url of the latest request, set near the end of prepareUrl; null until prepareUrl
     * has run, and the request log prints "null" in that case.
     */
    public String url = null;
    /**
     * Latest request built by enqueue; prepareUrl clears it before the new one is built, so it
     * stays null if building fails.
     */
    public XmlRequestWithHeaders request = null;
    /**
     * Header name to value for outgoing requests; stays null until addHeader accepts a pair, which
     * the request log reports as "headers is null" rather than "headers is empty".
     */
    public HashMap requestHeaders = null;
    /**
     * Response headers read only for logging through describeHeaders; while null, the log line
     * says "headers is null".
     */
    public List responseHeaders = null;
    /**
     * Request phase: enqueue writes 3, and isActive treats only 3 as in flight; no other value is
     * tested in this class.
     */
    public int state = 1;
    /**
     * Wall-clock millis taken at the start of prepareUrl; the initial 0 means nothing was prepared
     * yet, which canRetry treats as no wait needed.
     */
    public long startTime = 0;
    /**
     * Wall-clock millis taken once the url is final; logSuccess and logError subtract it from the
     * current time to report duration.
     */
    public long requestTime = 0;
    /**
     * When true, isActive reports false even if state is still 3, which lets canRetry allow a new
     * attempt.
     */
    public boolean cancelled = false;

    /**
     * All setup happens through addHeader and enqueue; a new instance starts with state 1, no
     * header map and zero timestamps.
     */
    public BsvRequest() {
    }

    /**
     * Builds a multi-line header dump for the response logs: a first line "Respond headers:"
     * followed by one line per header beginning with "Respond: " and the name. Null and empty
     * lists give a single fixed sentence instead, so callers can pass responseHeaders without
     * checking it first. The method is static and reads no instance state.
     */
    public static String describeHeaders(List headerList) {
        String local = "Respond";
        List headers = headerList;
        if (headers == null) {
            return local.concat(" headers is null");
        } else if (headers.size() == 0) {
            return local.concat(" headers is empty");
        } else {
            local = local.concat(" headers:");
            Iterator iter = headers.iterator();
            while (iter.hasNext()) {
                Header header = (Header) iter.next();
                // A null list element is printed as "null" for both name and value instead of
                // throwing; names go through AppLog.truncate with a limit of 15000 and values with
                // 500.
                String name = AppLog.truncate(15000, header == null ? "null" : header.getName());
                String value = AppLog.truncate(500, header == null ? "null" : header.getValue());
                // Credential-looking names are matched regardless of case: "TOKEN" anywhere after
                // uppercasing, or "authorization" after lowercasing, so "X-Auth-Token",
                // "access_token" and "Authorization" all match.
                if (name != null && (name.toUpperCase().contains("TOKEN") || name.toLowerCase().contains("authorization"))) {
                    // Worked: "X-Auth-Token" uppercases to "X-AUTH-TOKEN", becomes "X-AUTH-TO**N"
                    // and is lowercased to "x-auth-to**n"; "Authorization" has no TOKEN,
                    // lowercases to "authorization" and becomes "aut****ation". The masked name
                    // always ends up lowercase, and the value is discarded entirely.
                    name = name.toUpperCase().replace("TOKEN", "TO**N").toLowerCase().replace("authorization", "aut****ation");
                    value = "****";
                }
                // Each header starts on a new line with the "Respond: " prefix and its name, so
                // the dump reads one header per line under the first line.
                local = Np.k(new StringBuilder().append(local).append("\n").append("Respond").append(": ").append(name), ": ", value);
            }
            return local;
        }
    }

    /**
     * Drops the pair when either the name or the value is null or empty, so an absent token never
     * turns into an empty header. A repeated name replaces the earlier value, because the map
     * keeps one value per key.
     */
    public final void addHeader(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        // The map is created on the first accepted header, so an instance that never receives one
        // keeps null, and the request log can tell that apart from an emptied map.
        if (requestHeaders == null) {
            requestHeaders = new HashMap();
        }
        requestHeaders.put(name, value);
    }

    /**
     * Returns a user-facing description assembled from up to four parts: text for the Volley error
     * class, the word for error with the HTTP status when one exists, a reason phrase for that
     * status, and the tail of the exception message. A null context skips every resource lookup
     * and uses English literals where they exist. Each result is also written to the error trace
     * before it is returned.
     */
    public final String getErrorMessage(Context context, VolleyError error) {
        // Negative codes mark why no HTTP status exists: -2 for a null error and -3 for an error
        // without a network response. Both fail the statusCode > 0 test below, so no HTTP part or
        // reason phrase is added for them.
        int statusCode = error == null ? -2 : error.networkResponse == null ? -3 : error.networkResponse.statusCode;
        String string = null;
        if (!TextUtils.isEmpty(string)) {
            string = string;
        } else {
            string = null;
            // Only five Volley error classes get a localized text; any other VolleyError leaves
            // the text null, and without a context every branch keeps null too, so the later steps
            // decide the result.
            if (error != null) {
                if (((error instanceof ServerError))) {
                    string = context == null ? string : context.getString(R.string.volley_exception_error_ServerError);
                } else if (((error instanceof AuthFailureError))) {
                    string = context == null ? string : context.getString(R.string.volley_exception_error_AuthFailureError);
                } else if (((error instanceof ParseError))) {
                    string = context == null ? string : context.getString(R.string.volley_exception_error_ParseError);
                } else if (((error instanceof TimeoutError))) {
                    string = context == null ? string : context.getString(R.string.volley_exception_error_TimeoutError);
                } else {
                    string = string;
                    // Tested last; in Volley, NoConnectionError is a subclass of NetworkError, so
                    // a device with no connection also gets the network text.
                    if (((error instanceof NetworkError))) {
                        string = context == null ? string : context.getString(R.string.volley_exception_error_NetworkError);
                    }
                }
            }
            // Only real status codes reach here. Any error-class text is kept, followed by a
            // space; the context's "error" string is lowercased to sit mid-sentence, and without a
            // context the literal "error" is used, with the status code at the end.
            if (statusCode > 0) {
                string = Np.n(string == null ? "" : string.concat(" "), "HTTP ")
                        .append(context == null ? "error" : context.getString(R.string.error).toLowerCase()).append(": ")
                        .append(statusCode).toString();
                String name = null;
                // The phrase language follows DialogNav.isRussian rather than the context's
                // resources, so the phrase can be in a different language from the localized texts
                // above.
                boolean ru = DialogNav.isRussian();
                if (!ru) {
                    // A few codes are tested before the switch chain; in this English branch 307
                    // and 308 are among them, while the Russian branch lists those two inside its
                    // 3xx switch instead.
                    if (statusCode == 226) {
                        name = "IM Used";
                    } else if (statusCode == 431) {
                        name = "Request Header Fields Too Large";
                    } else if (statusCode == 449) {
                        name = "Retry With";
                    } else if (statusCode == 451) {
                        name = "Unavailable For Legal Reasons";
                    } else if (statusCode == 307) {
                        name = "Temporary Redirect";
                    } else if (statusCode == 308) {
                        name = "Permanent Redirect";
                    } else if (statusCode == 428) {
                        name = "Precondition Required";
                    } else if (statusCode == 429) {
                        name = "Too Many Requests";
                    } else {
                        // Each default case drops into the next switch, one switch per range of
                        // listed codes; a code matched in none of them reaches the switch on the
                        // hundreds class at the end.
                        switch (statusCode) {
                            case 100:
                                name = "Continue";
                                break;
                            case 101:
                                name = "Switching Protocols";
                                break;
                            case 102:
                                name = "Processing";
                                break;
                            case 103:
                                name = "Early Hints";
                                break;
                            default:
                                switch (statusCode) {
                                    case 200:
                                        name = "OK";
                                        break;
                                    case 201:
                                        name = "Created";
                                        break;
                                    case 202:
                                        name = "Accepted";
                                        break;
                                    case 203:
                                        name = "Non-Authoritative Information";
                                        break;
                                    case 204:
                                        name = "No Content";
                                        break;
                                    case 205:
                                        name = "Reset Content";
                                        break;
                                    case 206:
                                        name = "Partial Content";
                                        break;
                                    case 207:
                                        name = "Multi-Status";
                                        break;
                                    case 208:
                                        name = "Already Reported";
                                        break;
                                    default:
                                        switch (statusCode) {
                                            case 300:
                                                name = "Multiple Choices";
                                                break;
                                            case 301:
                                                name = "Moved Permanently";
                                                break;
                                            case 302:
                                                name = "Moved Temporarily";
                                                break;
                                            case 303:
                                                name = "See Other";
                                                break;
                                            case 304:
                                                name = "Not Modified";
                                                break;
                                            case 305:
                                                name = "Use Proxy";
                                                break;
                                            default:
                                                switch (statusCode) {
                                                    case 400:
                                                        name = "Bad Request";
                                                        break;
                                                    case 401:
                                                        name = "Unauthorized";
                                                        break;
                                                    case 402:
                                                        name = "Payment Required";
                                                        break;
                                                    case 403:
                                                        name = "Forbidden";
                                                        break;
                                                    case 404:
                                                        name = "Not Found";
                                                        break;
                                                    case 405:
                                                        name = "Method Not Allowed";
                                                        break;
                                                    case 406:
                                                        name = "Not Acceptable";
                                                        break;
                                                    case 407:
                                                        name = "Proxy Authentication Required";
                                                        break;
                                                    case 408:
                                                        name = "Request Timeout";
                                                        break;
                                                    case 409:
                                                        name = "Conflict";
                                                        break;
                                                    case 410:
                                                        name = "Gone";
                                                        break;
                                                    case 411:
                                                        name = "Length Required";
                                                        break;
                                                    case 412:
                                                        name = "Precondition Failed";
                                                        break;
                                                    case 413:
                                                        name = "Payload Too Large";
                                                        break;
                                                    case 414:
                                                        name = "URI Too Long";
                                                        break;
                                                    case 415:
                                                        name = "Unsupported Media Type";
                                                        break;
                                                    case 416:
                                                        name = "Range Not Satisfiable";
                                                        break;
                                                    case 417:
                                                        name = "Expectation Failed";
                                                        break;
                                                    case 418:
                                                        name = "I’m a teapot";
                                                        break;
                                                    case 419:
                                                        name = "Authentication Timeout";
                                                        break;
                                                    default:
                                                        switch (statusCode) {
                                                            case 421:
                                                                name = "Misdirected Request [10];";
                                                                break;
                                                            case 422:
                                                                name = "Unprocessable Entity";
                                                                break;
                                                            case 423:
                                                                name = "Locked";
                                                                break;
                                                            case 424:
                                                                name = "Failed Dependency";
                                                                break;
                                                            case 425:
                                                                name = "Too Early";
                                                                break;
                                                            case 426:
                                                                name = "Upgrade Required";
                                                                break;
                                                            default:
                                                                switch (statusCode) {
                                                                    case 499:
                                                                        name = "Client Closed Request";
                                                                        break;
                                                                    case 500:
                                                                        name = "Internal Server Error";
                                                                        break;
                                                                    case 501:
                                                                        name = "Not Implemented";
                                                                        break;
                                                                    case 502:
                                                                        name = "Bad Gateway";
                                                                        break;
                                                                    case 503:
                                                                        name = "Service Unavailable";
                                                                        break;
                                                                    case 504:
                                                                        name = "Gateway Timeout";
                                                                        break;
                                                                    case 505:
                                                                        name = "HTTP Version Not Supported";
                                                                        break;
                                                                    case 506:
                                                                        name = "Variant Also Negotiates";
                                                                        break;
                                                                    case 507:
                                                                        name = "Insufficient Storage";
                                                                        break;
                                                                    case 508:
                                                                        name = "Loop Detected";
                                                                        break;
                                                                    case 509:
                                                                        name = "Bandwidth Limit Exceeded";
                                                                        break;
                                                                    case 510:
                                                                        name = "Not Extended";
                                                                        break;
                                                                    case 511:
                                                                        name = "Network Authentication Required";
                                                                        break;
                                                                    default:
                                                                        switch (statusCode) {
                                                                            case 520:
                                                                                name = "Unknown Error";
                                                                                break;
                                                                            case 521:
                                                                                name = "Web Server Is Down";
                                                                                break;
                                                                            case 522:
                                                                                name = "Connection Timed Out";
                                                                                break;
                                                                            case 523:
                                                                                name = "Origin Is Unreachable";
                                                                                break;
                                                                            case 524:
                                                                                name = "A Timeout Occurred";
                                                                                break;
                                                                            case 525:
                                                                                name = "SSL Handshake Failed";
                                                                                break;
                                                                            case 526:
                                                                                name = "Invalid SSL Certificate";
                                                                                break;
                                                                            default:
                                                                                // Fallback by class: 420 is not listed, 420 / 100 =
                                                                                // 4, so it gets "Client Error"; 306 likewise gets
                                                                                // "Redirection". Codes from 1 to 99 and from 600 up
                                                                                // match no case and leave name null, so no phrase is
                                                                                // appended.
                                                                                switch (statusCode / 100) {
                                                                                    case 1:
                                                                                        name = "Informational";
                                                                                        break;
                                                                                    case 2:
                                                                                        name = "Success";
                                                                                        break;
                                                                                    case 3:
                                                                                        name = "Redirection";
                                                                                        break;
                                                                                    case 4:
                                                                                        name = "Client Error";
                                                                                        break;
                                                                                    case 5:
                                                                                        name = "Server Error";
                                                                                        break;
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                    }
                } else {
                    // The Russian phrases cover nearly the same codes; 418, 419 and 421 have no
                    // entry here and fall back to the 4xx class phrase, while 306 has its own
                    // entry only in this branch.
                    if (statusCode == 226) {
                        name = "использовано IM";
                    } else if (statusCode == 431) {
                        name = "поля заголовка запроса слишком большие";
                    } else if (statusCode == 449) {
                        name = "повторить с";
                    } else if (statusCode == 451) {
                        name = "недоступно по юридическим причинам";
                    } else if (statusCode == 428) {
                        name = "необходимо предусловие";
                    } else if (statusCode == 429) {
                        name = "слишком много запросов";
                    } else {
                        switch (statusCode) {
                            case 100:
                                name = "продолжай";
                                break;
                            case 101:
                                name = "переключение протоколов";
                                break;
                            case 102:
                                name = "идёт обработка";
                                break;
                            case 103:
                                name = "ранняя метаинформация";
                                break;
                            default:
                                switch (statusCode) {
                                    case 200:
                                        name = "хорошо";
                                        break;
                                    case 201:
                                        name = "создано";
                                        break;
                                    case 202:
                                        name = "принято";
                                        break;
                                    case 203:
                                        name = "информация не авторитетна";
                                        break;
                                    case 204:
                                        name = "нет содержимого";
                                        break;
                                    case 205:
                                        name = "сбросить содержимое";
                                        break;
                                    case 206:
                                        name = "частичное содержимое";
                                        break;
                                    case 207:
                                        name = "многостатусный";
                                        break;
                                    case 208:
                                        name = "уже сообщалось";
                                        break;
                                    default:
                                        switch (statusCode) {
                                            case 300:
                                                name = "множество выборов";
                                                break;
                                            case 301:
                                                name = "перемещено навсегда";
                                                break;
                                            case 302:
                                                name = "перемещено временно";
                                                break;
                                            case 303:
                                                name = "смотреть другое";
                                                break;
                                            case 304:
                                                name = "не изменялось";
                                                break;
                                            case 305:
                                                name = "использовать прокси";
                                                break;
                                            case 306:
                                                name = "код использовался только в ранних спецификациях";
                                                break;
                                            case 307:
                                                name = "временное перенаправление";
                                                break;
                                            case 308:
                                                name = "постоянное перенаправление";
                                                break;
                                            default:
                                                switch (statusCode) {
                                                    case 400:
                                                        name = "неправильный, некорректный запрос";
                                                        break;
                                                    case 401:
                                                        name = "Ошибка авторизации. Неправильное имя пользователя или пароль.";
                                                        break;
                                                    case 402:
                                                        name = "необходима оплата";
                                                        break;
                                                    case 403:
                                                        name = "запрещено";
                                                        break;
                                                    case 404:
                                                        name = "не найдено";
                                                        break;
                                                    case 405:
                                                        name = "метод не поддерживается";
                                                        break;
                                                    case 406:
                                                        name = "неприемлемо";
                                                        break;
                                                    case 407:
                                                        name = "необходима аутентификация прокси";
                                                        break;
                                                    case 408:
                                                        name = "истекло время ожидания";
                                                        break;
                                                    case 409:
                                                        name = "конфликт";
                                                        break;
                                                    case 410:
                                                        name = "удалён";
                                                        break;
                                                    case 411:
                                                        name = "необходима длина";
                                                        break;
                                                    case 412:
                                                        name = "условие ложно";
                                                        break;
                                                    case 413:
                                                        name = "полезная нагрузка слишком велика";
                                                        break;
                                                    case 414:
                                                        name = "URI слишком длинный";
                                                        break;
                                                    case 415:
                                                        name = "неподдерживаемый тип данных";
                                                        break;
                                                    case 416:
                                                        name = "диапазон не достижим";
                                                        break;
                                                    case 417:
                                                        name = "ожидание не удалось";
                                                        break;
                                                    default:
                                                        switch (statusCode) {
                                                            case 422:
                                                                name = "необрабатываемый экземпляр";
                                                                break;
                                                            case 423:
                                                                name = "заблокировано";
                                                                break;
                                                            case 424:
                                                                name = "невыполненная зависимость";
                                                                break;
                                                            case 425:
                                                                name = "слишком рано";
                                                                break;
                                                            case 426:
                                                                name = "необходимо обновление";
                                                                break;
                                                            default:
                                                                switch (statusCode) {
                                                                    case 499:
                                                                        name = "клиент закрыл соединение";
                                                                        break;
                                                                    case 500:
                                                                        name = "внутренняя ошибка сервера";
                                                                        break;
                                                                    case 501:
                                                                        name = "не реализовано";
                                                                        break;
                                                                    case 502:
                                                                        name = "плохой, ошибочный шлюз";
                                                                        break;
                                                                    case 503:
                                                                        name = "сервис недоступен";
                                                                        break;
                                                                    case 504:
                                                                        name = "шлюз не отвечает";
                                                                        break;
                                                                    case 505:
                                                                        name = "версия HTTP не поддерживается";
                                                                        break;
                                                                    case 506:
                                                                        name = "вариант тоже проводит согласование";
                                                                        break;
                                                                    case 507:
                                                                        name = "переполнение хранилища";
                                                                        break;
                                                                    case 508:
                                                                        name = "обнаружено бесконечное перенаправление";
                                                                        break;
                                                                    case 509:
                                                                        name = "исчерпана пропускная ширина канала";
                                                                        break;
                                                                    case 510:
                                                                        name = "не расширено";
                                                                        break;
                                                                    case 511:
                                                                        name = "требуется сетевая аутентификация";
                                                                        break;
                                                                    default:
                                                                        switch (statusCode) {
                                                                            case 520:
                                                                                name = "неизвестная ошибка";
                                                                                break;
                                                                            case 521:
                                                                                name = "веб-сервер не работает";
                                                                                break;
                                                                            case 522:
                                                                                name = "соединение не отвечает";
                                                                                break;
                                                                            case 523:
                                                                                name = "источник недоступен";
                                                                                break;
                                                                            case 524:
                                                                                name = "время ожидания истекло";
                                                                                break;
                                                                            case 525:
                                                                                name = "квитирование SSL не удалось";
                                                                                break;
                                                                            case 526:
                                                                                name = "недействительный сертификат SSL";
                                                                                break;
                                                                            default:
                                                                                switch (statusCode / 100) {
                                                                                    case 1:
                                                                                        name = "информационные";
                                                                                        break;
                                                                                    case 2:
                                                                                        name = "успешно";
                                                                                        break;
                                                                                    case 3:
                                                                                        name = "перенаправление";
                                                                                        break;
                                                                                    case 4:
                                                                                        name = "ошибка клиента";
                                                                                        break;
                                                                                    case 5:
                                                                                        name = "ошибка сервера";
                                                                                        break;
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                    }
                }
                // The phrase is added in parentheses unless the text already contains it, compared
                // ignoring case, so a resource text that already says "not found" is not followed
                // by "(Not Found)"; the text is never null at this point because it was just
                // built.
                if (name != null && !string.toLowerCase().contains(name.toLowerCase())) {
                    string = string + " (" + name + ")";
                }
            }
            // The exception text is trimmed to what follows the marker "xception:", which matches
            // both "Exception:" and "exception:". Worked: "java.io.IOException: reset" has the
            // marker at index 11, and 11 + 9 = 20, so the kept tail is " reset" with its leading
            // space.
            String message = error == null ? null : error.getLocalizedMessage();
            int number = TextUtils.isEmpty(message) ? -1 : message.indexOf("xception:");
            // When the first marker starts more than ten characters before the end, a second
            // marker is looked for and preferred if it starts more than two characters before the
            // end. For "a.BException: java.net.SocketException: reset" the first marker is at 4
            // and the second at 30, so the outer class name is skipped and " reset" is kept.
            if (number > 0 && number < message.length() - 10) {
                int secondNumber = message.indexOf("xception:", number + 1);
                if (secondNumber > 0 && secondNumber < message.length() - 2) {
                    number = secondNumber;
                }
            }
            String message2;
            // Without a marker the whole message is kept, with null turning into empty text; a
            // marker at index 0 still counts as found, because only -1 means absent.
            if (number < 0) {
                message2 =TextUtils.isEmpty(message) ? "" : message;
            } else {
                message2 = message.substring(number + 9);
            }
            // The exception tail stands alone when nothing else was composed, and is otherwise
            // appended in parentheses with any leading space it has.
            if (TextUtils.isEmpty(string) && !TextUtils.isEmpty(message2)) {
                string = message2;
            } else if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(message2)) {
                string = string + " (" + message2 + ")";
            }
            // Reached only when the error class, the status and the message all gave nothing, as
            // with a null error, so the caller always receives some text.
            if (TextUtils.isEmpty(string)) {
                string = (context == null ? "unknown error: 99" : context.getString(R.string.unknownError)).replace("99", "95");
            }
        }
        // Every composed message is logged here, capped through AppLog.truncate at 15000, whether
        // or not the caller later shows it.
        AppLog.traceError(TAG, "onResponse: " + AppLog.truncate(15000, string), null);
        return string;
    }

    /**
     * Starts one request and returns whether it was handed to the queue; false means invalid
     * arguments or an exception while building or queuing, and both cases are logged. iteration
     * selects the host in prepareUrl and the timeout here, and is passed on to the error callback.
     */
    public final boolean enqueue(XmlResponseHandler handler, Context context, String url, CompletionListener listener, int iteration) {
        boolean queued = false;
        // Checked before prepareUrl, so a rejected call leaves startTime, url, request and state
        // as they were.
        if ((TextUtils.isEmpty(url)) || (context == null)) {
            AppLog.traceError(TAG, "getString wrong params", null);
            return false;
        } else {
            try {
                // prepareUrl must run before the request is built: it clears the previous request,
                // rewrites the url and sets the timing fields that canRetry and the duration logs
                // read.
                String prepUrl = prepareUrl(context, url, iteration);
                // Success goes through a CallbackDispatcher holding this instance and the
                // listener; failures go to a RegionLoadCallback that also receives the context,
                // the iteration, the handler and the caller's original url rather than the
                // prepared one.
                request = new XmlRequestWithHeaders(this, handler, prepUrl, new CallbackDispatcher(9, this, listener), new RegionLoadCallback(this, context, iteration, handler, url, listener));
                request.charset = "UTF-8";
                // Arguments are the timeout in ms, one retry and a backoff multiplier of 1.0;
                // Volley grows the timeout by timeout times multiplier on each retry, so iteration
                // 0 waits 5000 ms and then 10000 ms, and any later iteration waits 20000 ms and
                // then 40000 ms.
                DefaultRetryPolicy dp = new DefaultRetryPolicy(iteration == 0 ? 5000 : 20000, 1, 1.0F);
                request.setRetryPolicy(dp);
                // The instance is marked active before the request is queued, so isActive and
                // canRetry already report it as in flight when Volley picks it up.
                state = 3;
                try {
                    // The shared queue is created once, from the first caller's context. If
                    // creation throws, the error is logged and the queue stays null, so the add
                    // below throws into the outer catch and the method returns false.
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                } catch (Throwable th) {
                    AppLog.traceError(TAG, "getRequestQueue", th);
                }
                // Volley delivers the response to the callbacks set above; queued becomes true
                // only when add returns normally.
                requestQueue.add(request);
                queued = true;
            } catch (Throwable th2) {
                // The log shows the caller's url and iteration, not the prepared url.
                AppLog.traceError(TAG, "getXmlObject " + url + " iteration=" + iteration, th2);
            }
        }
        return queued;
    }

    /**
     * Tells whether a new attempt may start: never while active, and otherwise only once more than
     * minInterval ms have passed since the last prepareUrl. With startTime 3000 ms ago and
     * minInterval 5000 the answer is false, 6000 ms ago gives true, and exactly 5000 ms still
     * gives false.
     */
    public final boolean canRetry(long minInterval) {
        if (!isActive()) {
            long elapsed = 0;
            // A minInterval of zero or less skips the timing check, so any inactive request may
            // retry at once.
            if (minInterval > 0) {
                // startTime 0 means nothing was prepared yet, so elapsed becomes -1 and the wait
                // is skipped; the same happens when the clock has moved back and the difference is
                // negative.
                elapsed = startTime == 0 ? -1 : System.currentTimeMillis() - startTime;
                if (elapsed >= 0 && minInterval >= elapsed) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both conditions are required: a request marked cancelled counts as inactive even while state
     * is still 3.
     */
    public final boolean isActive() {
        return (state == 3 && !cancelled);
    }

    /**
     * Turns the caller's url into the one that is sent and logs it together with the request
     * headers. It sets startTime first and requestTime last, so canRetry measures from the start
     * of preparation and the duration logs measure from the finished url.
     */
    public final String prepareUrl(Context context, String url, int iteration) {
        startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(null)) {
            addHeader("Cookie", null);
        }
        // Drops the previous request reference; enqueue assigns the new request right after this
        // method returns.
        request = null;
        // String.replace swaps every occurrence of the placeholder for a query fragment of five
        // values: the app id, the stored ShopID (default 50), 1 or 0 for the purchase check, the
        // language code and the stored ShopCode (default 13657). Locale.US keeps the %d numbers in
        // ASCII digits whatever the device locale.
        if (url.contains("_galrarel_params_")) {
            url = url.replace("_galrarel_params_", String.format(Locale.US, "ap=%1$s&sh=%2$d&pe=%3$d&la=%4$s&co=%5$d", new Object[]{BsvStorage.getInstance(context).getAppId(), Integer.valueOf(BsvStorage.getInstance(context).getInt("ShopID", 50)), Integer.valueOf(BsvStorage.getInstance(context).isPurchased(true, true, true) ? 1 : 0), DialogNav.getLanguageCode(), Integer.valueOf(BsvStorage.getInstance(context).getInt("ShopCode", 13657))}));
        }
        if (url.startsWith("galrarel://")) {
            url = "https://" + (iteration == 1 && !TextUtils.isEmpty(alternateHost) ? alternateHost : defaultHost) + "/" + url.substring(11);
        }
        // Stored after both rewrites, so the success and error logs show the address that was
        // actually requested.
        this.url = url;
        requestTime = System.currentTimeMillis();
        // The log line records method 0, the stored url, and the iteration only when it is above
        // zero.
        String msg = AppLog.truncate(15000, "getXmlObject") + " RequestMethod=0 url=" + (this.url == null ? "null" : this.url) + (iteration > 0 ? Np.g(iteration, " iteration=") : "") + (!TextUtils.isEmpty(null) ? " params=" + "null" : "") + " ";
        String str = "Request";
        // Same three-way report as describeHeaders, but here header names are logged as they are
        // and only the values of credential-looking headers are masked.
        if (requestHeaders == null) {
            str = "Request".concat(" headers is null");
        } else if (requestHeaders.size() == 0) {
            str = "Request".concat(" headers is empty");
        } else {
            str = "Request".concat(" headers:");
            // HashMap iteration order is unspecified, so the logged headers may appear in a
            // different order from the one in which addHeader received them.
            for (Object entry : requestHeaders.keySet()) {
                String entryKey = (String) entry;
                String kv = (String) requestHeaders.get(entry);
                // credentials are not written to the log
                if (entryKey != null && (entryKey.toUpperCase().contains("TOKEN") || entryKey.toLowerCase().contains("authorization"))) {
                    kv = "****";
                }
                // Names are passed to AppLog.truncate with a limit of 15000 and values with 500,
                // the same limits as the response header dump.
                str = Np.n(str, "\nRequest: ").append(AppLog.truncate(15000, entryKey)).append(": ").append(AppLog.truncate(500, kv)).toString();
            }
        }
        // The request summary and the header dump are written as a single trace entry.
        AppLog.trace(TAG, msg + str);
        // Returns the rewritten url; this.url holds the same value for later log lines.
        return url;
    }

    /**
     * Success step of a response, called by the success listener after the state is set. The
     * response handler has already parsed the XML (XmlRequest.parseNetworkResponse), so this only
     * records the outcome: duration, final url and masked response headers.
     */
    public final void parseXmlObject() {
        logSuccess();
    }

    /**
     * Writes a failed response to the error trace with the given text, the elapsed ms since
     * requestTime, the stored url and the response header dump; an empty text still produces the
     * line.
     */
    public final void logError(String text) {
        if (!(TextUtils.isEmpty(text))) {
            Date date = new Date();
            ArrayList entries = AppLog.traceLog;
            date.toString();
            AppLog.truncate(100000, "getXmlObject");
            AppLog.truncate(100000, text);
            System.currentTimeMillis();
            AppLog.truncate(100000, this.url);
            describeHeaders(responseHeaders);
        }
        // Duration is measured from requestTime, so it does not include the url preparation that
        // ran before it in prepareUrl.
        AppLog.traceError(TAG, AppLog.truncate(15000, "getXmlObject") + " respond error " + AppLog.truncate(15000, text)
                + " duration=" + (System.currentTimeMillis() - requestTime) + " url=" + AppLog.truncate(15000, this.url) + " " + describeHeaders(responseHeaders), null);
    }

    /**
     * Success counterpart of logError with the same duration, url and header parts, written at
     * trace level rather than error level; the word "null" after "respond OK" is fixed text in the
     * line.
     */
    public final void logSuccess() {
        AppLog.trace(TAG, AppLog.truncate(15000, "getXmlObject") + " respond OK null duration=" + (System.currentTimeMillis() - requestTime) + " url=" + AppLog.truncate(15000, this.url) + " " + describeHeaders(responseHeaders));
    }

}
