/*
 * Exercises HttpUtils against a TestBackend. One test checks that the JSON body a caller passes is
 * merged with the token, language and longitude from Auth and Api. It also checks that the reply
 * is parsed into the type named by the callback's generic parameter. The other tests check the
 * callback order for an error reply, and that a not-logged-in reply clears the stored token. Api
 * and Auth hold global state, so values set here are reset at the end.
 */
package com.dorronor.common.utils

import com.dorronor.TestBackend
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpUtilsTest {
    private val backend = TestBackend()

    class Item {
        var name: String? = null
    }

    @Before
    fun setUp() = backend.start()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun joinsCommonFieldsAndParsesTheCallbacksType() {
        Auth.setToken("tok")
        Api.language = "bo"
        // These globals are sent with every request. The test checks for them in the body under
        // the keys token, language and lng.
        Api.LON = 91.1
        backend.answer("a/b", """{"error":"0","message":"","data":{"name":"x"}}""")
        var got: Item? = null
        HttpUtils.postUrlWithBaseResponse(null, "a/b", """{"page":2}""", false,
            object : OnRequestSuccess<BaseResponse<Item>>() {
                override fun onSuccess(url: String, data: BaseResponse<Item>) {
                    got = data.data
                }
            })
        TestBackend.waitUntil { got != null }

        assertEquals("x", got!!.name)
        // The body sent holds the caller's "page" together with the added fields.
        val body = JSONObject(backend.bodiesOf("a/b")[0])
        assertEquals(2, body.getInt("page"))
        assertEquals("tok", body.getString("token"))
        assertEquals("bo", body.getString("language"))
        assertEquals(91.1, body.getDouble("lng"), 0.0)
        // Api is shared across tests, so the values changed above are put back.
        Api.language = "cn"
        Api.LON = 0.0
    }

    @Test
    fun anErrorAnswerCallsOnFailureThenOnErrorAnimate() {
        backend.answer("a/b", """{"error":"1","message":"bad","data":null}""")
        val calls = mutableListOf<String>()
        HttpUtils.postUrlWithBaseResponse(null, "a/b", "", false,
            object : OnRequestSuccess<BaseResponse<Item>>() {
                override fun onSuccess(url: String, data: BaseResponse<Item>) {
                    calls.add("success")
                }

                override fun onFailure(e: Exception) {
                    calls.add("failure:" + e.message)
                }

                override fun onErrorAnimate() {
                    calls.add("animate")
                }
            })
        TestBackend.waitUntil { calls.size == 2 }
        // An error other than "0" calls onFailure with the server's message and then
        // onErrorAnimate. onSuccess is never called.
        assertEquals(listOf("failure:bad", "animate"), calls)
    }

    @Test
    fun aNotLoggedInAnswerClearsTheToken() {
        Auth.setToken("old")
        backend.answer("a/b", """{"error":"101","message":"请先登录"}""")
        // blockingFirst waits for the reply. Error "101" has to leave Auth with no login.
        HttpUtils.postWithObserver("a/b", "").blockingFirst()
        assertEquals(false, Auth.hasLogin())
    }
}
