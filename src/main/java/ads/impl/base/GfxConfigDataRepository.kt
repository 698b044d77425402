package ads.impl.base

import com.dorvarex.lanvivan.basesdk.http.BaseHttpRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.utils.CpuInfo
import retrofit2.Response

/** The recommended game config of this device's CPU, fetched on the calling thread. */
object GfxConfigDataRepository : BaseHttpRepository<IGfxConfigApi>() {

    override val productHost: String
        get() = "http://gfx.example"

    override val testHost: String
        get() = "http://gfx-test.example"

    fun getInstance(): GfxConfigDataRepository = this

    fun fetchConfig(): Response<CommonModel<String>> {
        val cpu = CpuInfo.getCpuModel()
        return service.fetchConfig(CpuInfo.mapVendorCode(cpu?.prefix), cpu?.suffix).execute()
    }
}
