package com.garrofen.data.repository

import com.garrofen.data.api.ApiService
import com.garrofen.data.api.CreateClientBody
import com.garrofen.data.api.SingleClientResponse
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientTypes
import retrofit2.Response

/**
 * Maps local names to the API's: phoneNumber to phone. Only clientType goes
 * through ClientTypes.normalize; every other field is sent as stored.
 */
suspend fun createClientResult(
    api: ApiService,
    client: Client
): Response<SingleClientResponse> = api.createClient(
    CreateClientBody(
        fullName = client.fullName,
        phone = client.phoneNumber,
        carMake = client.carMake,
        clientType = ClientTypes.normalize(client.clientType),
        contactPerson = client.contactPerson,
        email = client.email,
        inn = client.inn,
        kpp = client.kpp,
        ogrn = client.ogrn,
        legalAddress = client.legalAddress,
        actualAddress = client.actualAddress,
        bankDetails = client.bankDetails
    )
)
