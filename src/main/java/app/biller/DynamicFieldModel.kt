package app.biller

/** One server-defined field of an EkPay biller form (api_bills_pay/getBillerFields, extraFields[]). */
data class DynamicFieldModel(
    val id: String,
    val fieldType: String,
    val label: String,
    val placeholder: String,
    val required: String,
    val type: String,
    val defaultValue: String,
    val name: String,
    val renderable: String,
    val readonly: Boolean
)
