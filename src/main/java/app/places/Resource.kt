/*
 * Pairs a value with a load status, and the factories decide which fields are filled: only SUCCESS
 * carries data, while LOADING, NO_DATA and ERROR leave it null.
 */
package app.places

class Resource<out T> private constructor(val status: Status, val data: T?, e: Throwable?) {

    enum class Status {
        LOADING,
        SUCCESS,
        ERROR,
        NO_DATA
    }

    companion object Factory {

        fun <T> loading() = Resource<T>(Status.LOADING, null, null)

        fun <T> noData() = Resource<T>(Status.NO_DATA, null, null)

        fun <T> success(data: T) = Resource(Status.SUCCESS, data, null)

        fun <T> error(e: Throwable) = Resource<T>(Status.ERROR, null, e)
    }
}
