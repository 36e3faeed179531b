package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection;
