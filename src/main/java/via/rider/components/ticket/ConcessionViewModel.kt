/*
 * Lets a screen load the rider's concessions or turn one concession on or off, and receive the
 * outcome through separate progress, result and error observers. Each method asks a repository for
 * a fresh LiveData of a Resource and observes it under the given lifecycle owner, wrapping the
 * three observers in an adapter. The only state kept is the two repository instances. The methods
 * need no call order, but every call starts its own stream and adds its own observer.
 */
package via.rider.components.ticket

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse

class ConcessionViewModel : ViewModel() {
    private val setConcessionRepository: SetConcessionRepository = SetConcessionRepository()
    private val getConcessionsRepository: GetConcessionsRepository = GetConcessionsRepository()

    fun observeConcessions(
        credentials: AuthCredentials?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>?,
        observer: Observer<GetConcessionsResponse>,
        errorObserver: Observer<Exception?>
    ) {
        // The observation is tied to the owner's lifecycle, so it stops once that owner is
        // destroyed. Calling this twice registers two observers on two separate streams.
        getConcessionsRepository.getConcessions(
            credentials,
            cityId,
            clientDetails,
            riderId
        ).observe(
            owner, ConcessionsObserverAdapter(
                progressObserver,
                observer,
                errorObserver
            )
        )
    }

    fun observeSetConcession(
        credentials: AuthCredentials?,
        cityId: Long?,
        clientDetails: ClientInfo?,
        riderId: Long?,
        concessionId: Int,
        enable: Boolean,
        inputFields: ArrayList<Map<String, String>>?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>,
        observer: Observer<SetConcessionResponse>,
        errorObserver: Observer<Exception?>
    ) {
        // Unlike observeConcessions, progressObserver is non-null here. The enable flag reaches
        // the repository as its setConcession argument.
        setConcessionRepository.setConcession(
            credentials,
            cityId,
            clientDetails,
            riderId,
            concessionId,
            enable,
            inputFields
        ).observe(
            owner, SetConcessionObserverAdapter(
                progressObserver,
                observer,
                errorObserver
            )
        )
    }
}
