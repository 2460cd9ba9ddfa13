// Stand-in for the class the data-binding compiler generates in every app (not available here):
// androidx.databinding.DataBinderMapperImpl, the merged mapper DataBindingUtil starts from. It adds
// the app's own mapper, which brings in the library mappers it depends on.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new bd.com.primebank.pib.altitudemobile.DataBinderMapperImpl());
    }
}
