package androidx.databinding;

/**
 * The mapper an AGP build generates for the app: DataBindingUtil's static initializer does
 * "new androidx.databinding.DataBinderMapperImpl()". It merges the mappers of the modules whose
 * layouts use data binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        // The app's own layouts (via.rider.databinding).
        addMapper(new via.rider.databinding.RiderDataBinderMapper());
    }
}
