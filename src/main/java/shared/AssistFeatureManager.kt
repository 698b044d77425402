package shared

import base.GameAssistRepository
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.evvara.lulubox.http.repo.ONLY_CACHE

/** The assists the user has switched on, by id (from the saved assist list and choices). */
object AssistFeatureManager {

    fun getActiveFeatures(gameId: String?): List<String> =
        GameAssistRepository.loadGameAssists(ONLY_CACHE).blockingFirst(CommonModel()).data
            ?.filter { it.checked }?.map { it.id } ?: emptyList()
}
