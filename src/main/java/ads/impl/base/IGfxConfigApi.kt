package ads.impl.base

import com.dorvarex.lanvivan.basesdk.http.CommonModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The graphics tuner's service: the recommended game config (INI text) for a CPU. */
interface IGfxConfigApi {

    @GET("/gfx/config")
    fun fetchConfig(@Query("vendor") vendor: String?, @Query("model") model: String?): Call<CommonModel<String>>
}
