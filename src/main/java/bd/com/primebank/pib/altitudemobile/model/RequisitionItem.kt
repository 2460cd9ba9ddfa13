package bd.com.primebank.pib.altitudemobile.model

/** One cheque requisition of postapi/get_reference_list, as listed by RequisitionAdapter. */
data class RequisitionItem(
    val accTitle: String,
    val accNo: String,
    val referenceNo: String,
    val creationDtTm: String,
    val noOfLeaves: String,
    val amount: String,
    val serviceId: String
)
