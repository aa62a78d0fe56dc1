package com.garrofen.ui.newrequest

import com.garrofen.data.entity.Client
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.UserSession

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.flow.first

/**
 * Saves the form either as an update of editRequestId or as a new request, and reports the outcome
 * through _saveResult.
 */
internal suspend fun NewRequestViewModel.forceSave(
    car: String, damage: String, date: String, timeSlot: String,
    pricing: String, hourlyRate: Double,
    serviceCode: String, serviceName: String,
    estimateMethod: String, assignedTo: String,
    workItems: List<RequestWorkItem>,
    client: Client,
    plannedDuration: Int,
    scheduleAlarms: (RepairRequest) -> Unit,
    sendSmsReminder: (RepairRequest, Client) -> Unit
) {
    var car = car
    var selectedVehicle = _selectedVehicle.value

    // Авто-сохранение нового авто в гараж
    if (selectedVehicle != null && selectedVehicle.vehicleId == 0L && _saveVehicleToGarage.value == true) {
        // vehicleId 0 marks a vehicle not yet in the garage.
        val clientId = client.clientId
        val vehicleToSave = selectedVehicle.copy(
            ownerClientId = client.clientId
        )
        val newVehicleId = vehicleRepo.add(clientId, vehicleToSave)
        val saved = vehicleRepo.getByClient(clientId)
            .find { v ->
                v.vehicleId == newVehicleId
            }
        // Prefer the row as stored. If it cannot be found, keep the local copy with the new id so
        // later steps still see vehicleId > 0.
        selectedVehicle = saved ?: selectedVehicle.copy(vehicleId = newVehicleId, ownerClientId = client.clientId)
        // A blank displayName keeps the text the user typed.
        car = selectedVehicle.displayName.ifBlank { car }
        _selectedVehicle.value = selectedVehicle
        _carMake.value = car
        // Clearing the flag stops a repeated save from taking this branch again.
        _saveVehicleToGarage.value = false
    }
    // После авто-сохранения нового авто в гараж — синхронизируем с сервером (если серверный режим)
    if (UserSession.isServerMode(app)) {
        val veh = selectedVehicle
        if (veh != null && veh.vehicleId > 0) {
            // Runs for any stored vehicle, not only one just added. A sync failure is swallowed so
            // the request is still saved.
            runCatching { vehicleRepo.syncWithServer(com.garrofen.data.api.ApiClient.get(app), app, clientRepo) }
        }
    }
    val editId = editRequestId
    if (editId != null) {
        // ── РЕЖИМ РЕДАКТИРОВАНИЯ: UPDATE ─────────────────────────────────
        val existing = requestRepo.getById(editId) ?: return
        // Editing always clears startedAt and finishedAt and zeroes discountAmount. DRAFT is
        // promoted to PLANNED, any other status is kept, and hourly pricing stores estimatedCost
        // as 0.0.
        val updated = existing.copy(
            clientId              = client.clientId,
            carInfo              = car,
            vehicleId            = selectedVehicle?.vehicleId?.takeIf { it > 0 },
            catalogEntryId       = selectedVehicle?.catalogEntryId,
            carMakeName          = selectedVehicle?.makeName    ?: "",
            carModelName         = selectedVehicle?.modelName   ?: "",
            modelYear            = selectedVehicle?.vehicleYear,
            bodyTypeText         = selectedVehicle?.bodyType     ?: "",
            carMake              = car,
            workDescription      = damage,
            scheduledDate        = date,
            scheduledTimeSlot    = timeSlot,
            startedAt            = null,
            finishedAt           = null,
            plannedDuration      = plannedDuration,
            status               = if (existing.status == RequestStatus.DRAFT) RequestStatus.PLANNED
                                   else existing.status,
            estimatedCost        = if (pricing == "hourly") 0.0
                                   else (_estimatedCost.value ?: existing.estimatedCost),
            prepaymentAmount     = _prepaymentAmount.value ?: 0.0,
            prepaymentDate       = _prepaymentDate.value ?: null,
            prepaymentMethod     = _prepaymentMethod.value ?: "",
            prepaymentNote       = _prepaymentNote.value ?: "",
            discountAmount       = 0.0,
            pricingType          = pricing,
            hourlyRate           = hourlyRate,
            source               = _source.value?.trim() ?: existing.source,
            serviceCode         = serviceCode,
            serviceName         = serviceName,
            estimateMethod      = estimateMethod,
            selectedZoneIds      = _selectedZoneIds.value ?: existing.selectedZoneIds,
            bodyType             = _bodyType.value ?: existing.bodyType,
            assignedTo           = assignedTo
        )
        requestRepo.update(updated)
        // Обновляем работы в локальной БД
        requestWorkRepo.saveLocal(editId, serviceCode, serviceName, estimateMethod, workItems)
        // SERVER MODE: синхронизируем обновлённую заявку с сервером
        if (UserSession.isServerMode(app)) {
            requestRepo.syncPendingById(editId, com.garrofen.data.api.ApiClient.get(app), app, clientRepo)
            // Отправляем pending-работы на сервер
            requestWorkRepo.pushPending(com.garrofen.data.api.ApiClient.get(app))
        }

        // Compared with the values read before the update, so only a real change of date or slot
        // is logged.
        if (existing.scheduledDate != date || existing.scheduledTimeSlot != timeSlot) {
            historyRepo.logDateChange(editId,
                existing.scheduledDate, date,
                existing.scheduledTimeSlot, timeSlot
            )
        }
        // Удаляем фото, которые были в загруженных, но пользователь удалил в форме
        val existingPhotos = photoRepo.getPhotosForRequest(editId).first()
        // URIs are compared as strings against the stored photoUri.
        val currentUris = _photos.value?.map { it.toString() } ?: emptyList()
        // Only photos that were loaded into the form and then removed are deleted. Stored photos
        // outside loadedPhotoUrisForEdit are left alone.
        val toDelete = existingPhotos.filter { it.photoUri in loadedPhotoUrisForEdit && it.photoUri !in currentUris }
        for (dp in toDelete) {
            photoRepo.delete(dp)
            PhotoFileHelper.deleteFile(dp.photoUri)
        }
        // Добавляем новые фото (не существующие в БД)
        val existingUris = existingPhotos.map { it.photoUri }.toSet()
        for (newUri in currentUris.filter { it !in existingUris }) {
            photoRepo.insert(DamagePhoto(requestId = editId, photoUri = newUri))
        }

        // existingPhotos is the snapshot taken before the deletes and inserts above.
        persistWorkPhotos(editId, existingPhotos)
        uploadPendingPhotosAfterSave()

        // Finished, closed or cancelled requests get no alarms. Edits never send an SMS.
        if (updated.status !in setOf(RequestStatus.DONE, RequestStatus.CLOSED, RequestStatus.CANCELLED))
            scheduleAlarms(updated)
        _saveResult.value = NewRequestViewModel.SaveResult.Success(editId)
    } else {
        // ── РЕЖИМ СОЗДАНИЯ: INSERT ────────────────────────────────────────
        val nextOrderNumber = requestRepo.getNextRequestNumber()
        // createdAt is local time to the second, for example 2024-03-05T14:07:09.
        val request = RepairRequest(
            clientId           = client.clientId,
            carInfo           = car,
            vehicleId         = selectedVehicle?.vehicleId?.takeIf { it > 0 },
            catalogEntryId    = selectedVehicle?.catalogEntryId,
            carMakeName       = selectedVehicle?.makeName    ?: "",
            carModelName      = selectedVehicle?.modelName   ?: "",
            modelYear         = selectedVehicle?.vehicleYear,
            bodyTypeText      = selectedVehicle?.bodyType     ?: "",
            carMake           = car,
            workDescription   = damage,
            scheduledDate     = date,
            scheduledTimeSlot = timeSlot,
            startedAt         = null,
            finishedAt        = null,
            plannedDuration   = plannedDuration,
            status            = RequestStatus.PLANNED,
            estimatedCost     = if (pricing != "hourly") (_estimatedCost.value ?: 0.0) else 0.0,
            prepaymentAmount  = _prepaymentAmount.value ?: 0.0,
            prepaymentDate    = _prepaymentDate.value ?: null,
            prepaymentMethod  = _prepaymentMethod.value ?: "",
            prepaymentNote    = _prepaymentNote.value ?: "",
            pricingType       = pricing,
            hourlyRate        = hourlyRate,
            createdAt         = LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
            ),
            source            = _source.value?.trim() ?: "",
            serviceCode       = serviceCode,
            serviceName       = serviceName,
            estimateMethod    = estimateMethod,
            selectedZoneIds   = _selectedZoneIds.value ?: "",
            bodyType          = _bodyType.value ?: "SEDAN",
            orderNumber       = nextOrderNumber,
            assignedTo        = assignedTo
        )
        // In server mode the request is inserted and synced in one step. The returned id is used
        // for everything that follows.
        val newId = if (!UserSession.isServerMode(app)) {
            // LOCAL MODE: сохраняем заявку локально
            requestRepo.insert(request)
        } else {
            // SERVER MODE: сохраняем и синхронизируем с сервером
            requestRepo.insertAndSync(request, com.garrofen.data.api.ApiClient.get(app), app, clientRepo)
        }
        // The stored row is read back so alarms and the SMS use it. If it is missing, Error is
        // reported and no history, photos or works are written.
        val savedRequest = requestRepo.getById(newId) ?: run {
            _saveResult.value = NewRequestViewModel.SaveResult.Error
            return
        }
        // Лог создания в историю
        historyRepo.logCreated(newId, car, date, timeSlot)
        // Сохраняем фото
        val photosCreate = _photos.value?.map { it.toString() } ?: emptyList()
        for (uri in photosCreate) {
            photoRepo.insert(DamagePhoto(requestId = newId, photoUri = uri))
        }
        // Сохраняем работы в локальной БД
        requestWorkRepo.saveLocal(newId, serviceCode, serviceName, estimateMethod, workItems)
        // A new request has no earlier photos to compare against.
        persistWorkPhotos(newId, emptyList())
        // SERVER MODE: синхронизируем заявку и pending-работы с сервером
        if (UserSession.isServerMode(app)) {
            // Works are saved locally above before pending works are pushed.
            requestRepo.syncPendingById(newId, com.garrofen.data.api.ApiClient.get(app), app, clientRepo)
            requestWorkRepo.pushPending(com.garrofen.data.api.ApiClient.get(app))
        }
        uploadPendingPhotosAfterSave()

        scheduleAlarms(savedRequest)
        sendSmsReminder(savedRequest, client)
        _saveResult.value = NewRequestViewModel.SaveResult.Success(newId)
    }
}
