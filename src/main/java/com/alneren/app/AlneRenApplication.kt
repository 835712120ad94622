/*
 * Wires the app's services by hand from Dagger factory classes and hands them to the activity, the
 * screening service and the call-state receiver when each one calls inject. Most providers are
 * wrapped in DoubleCheck, so each of those objects is built on its first get and then shared. The
 * notifier and the overlay receive one and the same alert gate this way. HomeViewModel and the
 * caller use case are not wrapped, so every get builds a new one. Properties initialise in
 * declaration order, so each provider must be declared after the providers it takes.
 */
package com.alneren.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.alneren.app.data.contacts.ContactsRepositoryImpl_Factory
import com.alneren.app.domain.caller.TrustedCallerRegistry
import com.alneren.app.domain.repository.ContactsRepository
import com.alneren.app.domain.usecase.IdentifyCallerUseCase_Factory
import com.alneren.app.platform.notification.UnknownCallerNotifier_Factory
import com.alneren.app.platform.notification.VoiceAnnouncer_Factory
import com.alneren.app.platform.overlay.OverlayAlertController_Factory
import com.alneren.app.platform.sms.AlertSmsSender_Factory
import com.alneren.app.platform.telephony.IncomingCallAlertGate
import com.alneren.app.platform.telephony.IncomingCallReceiver
import com.alneren.app.platform.telephony.IncomingCallReceiver_MembersInjector
import com.alneren.app.platform.telephony.UnknownCallScreeningService
import com.alneren.app.platform.telephony.UnknownCallScreeningService_MembersInjector
import com.alneren.app.ui.MainActivity
import com.alneren.app.ui.MainActivity_MembersInjector
import com.alneren.app.ui.home.HomeViewModel_Factory
import com.alneren.app.ui.permissions.PermissionStatusReader_Factory
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import dagger.internal.Provider

/**
 * Builds the app's object graph once from the Dagger factories in the sources (the part of Hilt's
 * generated component that this build does without) and injects the Android entry points.
 */
class AlneRenApplication : Application() {

    /**
     * Nothing calls get() while the Application is being constructed, so no factory uses this
     * context before Android has attached it.
     */
    private val context = InstanceFactory.create<Context>(this)
    private val permissionStatusReader = DoubleCheck.provider(PermissionStatusReader_Factory.create(context))
    /**
     * The method reference turns the implementation's factory into a Provider typed as the
     * ContactsRepository interface.
     */
    private val contactsRepository =
        DoubleCheck.provider(Provider<ContactsRepository>(ContactsRepositoryImpl_Factory.create(context)::get))
    private val trustedCallers = DoubleCheck.provider(Provider { TrustedCallerRegistry() })
    private val alertGate = DoubleCheck.provider(Provider { IncomingCallAlertGate() })
    /**
     * AlertSmsSender's factory is not scoped, but the overlay is built only once, so this graph
     * builds only one sender.
     */
    private val overlay = DoubleCheck.provider(
        OverlayAlertController_Factory.create(context, alertGate, AlertSmsSender_Factory.create(context)),
    )
    private val voiceAnnouncer = DoubleCheck.provider(VoiceAnnouncer_Factory.create(context))
    private val notifier = DoubleCheck.provider(
        UnknownCallerNotifier_Factory.create(context, overlay, alertGate, voiceAnnouncer),
    )
    private val homeViewModel = HomeViewModel_Factory.create(permissionStatusReader, notifier)

    /**
     * Each ViewModel this factory creates is a fresh HomeViewModel. Reuse across configuration
     * changes comes from the owner's ViewModelStore, not from this graph.
     */
    val viewModelFactory = viewModelFactory { initializer { homeViewModel.get() } }

    private val activityInjector = MainActivity_MembersInjector.create(permissionStatusReader)
    private val screeningServiceInjector = UnknownCallScreeningService_MembersInjector.create(
        IdentifyCallerUseCase_Factory.create(contactsRepository, trustedCallers),
        notifier,
    )
    private val callReceiverInjector = IncomingCallReceiver_MembersInjector.create(notifier)

    fun inject(activity: MainActivity) = activityInjector.injectMembers(activity)

    fun inject(service: UnknownCallScreeningService) = screeningServiceInjector.injectMembers(service)

    fun inject(receiver: IncomingCallReceiver) = callReceiverInjector.injectMembers(receiver)
}
